package com.jalvaren.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The house ad: two lines of text and the page a tap opens, read from the ad server's JSON
 * (topLine, bottomLine, url).
 */
public class Ad {

    private String topLine;
    private String bottomLine;
    private String url;

    /**
     * Returns null when the text is not a JSON object; a missing url stays null.
     */
    public static Ad fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Ad ad = new Ad();
            // optString yields "" for a missing key, so both lines are never null; only url can
            // be.
            ad.topLine = object.optString("topLine");
            ad.bottomLine = object.optString("bottomLine");
            // isNull is true for an absent key as well as for JSON null, so a missing url gives
            // null here rather than an exception.
            ad.url = object.isNull("url") ? null : object.getString("url");
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTopLine() {
        return topLine;
    }

    public String getBottomLine() {
        return bottomLine;
    }

    public String getUrl() {
        return url;
    }
}
