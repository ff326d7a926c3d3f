/*
 * Builds and runs one GET or POST request, collecting name-value parameters and, for POST, file
 * parts. execute hands the request to HttpUtil, and processResponse stores the status code and the
 * whole body as a string for later reads. The call returns true only for status 200, 201 or 202.
 */
package com.jalvaren.util;

import android.content.Context;
import android.util.Log;

import com.jalvaren.util.http.FilePart;
import com.jalvaren.util.http.HttpResponse;
import com.jalvaren.util.http.HttpUtil;
import com.jalvaren.util.http.KeyValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RestClient {

	public static enum RequestMethod {
		GET, POST
	}

	private ArrayList<KeyValuePair> params;
	/**
	 * File parts go out only on POST; GET sends just params.
	 */
	private List<FilePart> fileParts = new ArrayList<FilePart>();

	private String url;

	private int responseCode;
	private String response;

	private RequestMethod method;

	public RestClient(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
		params = new ArrayList<KeyValuePair>();
	}

	public void addFilePart(FilePart filePart) {
		fileParts.add(filePart);
	}

	public String getResponse() {
		return response;
	}

	public RestClient addParam(String name, String value) {
		// Empty values are dropped rather than sent as blank parameters.
		if (value.length() != 0) {
			params.add(new KeyValuePair(name, value));
			try {
				Log.d("Rest", "Added param: " + name);
			} catch (Exception e) {
			}
		}
		// Returning this lets calls be chained, as in client.addParam(a, b).addParam(c, d).
		return this;
	}

	public boolean execute(Context context) {

		try {

			switch (this.method) {
			case GET: {
				processResponse(HttpUtil.doGet(url, params, context));
				break;
			}
			case POST: {

					processResponse(HttpUtil.doPost(url, params, fileParts, 32000, 32000, context));

				break;
			}
			}

		} catch (Exception e) {
			Log.e("REST", "Failed to execute request " + url, e);
			return false;
		}

		// Other codes, including 204 and all 3xx, count as failure even though the body is still
		// stored.
		return (200 == responseCode || 201 == responseCode || 202 == responseCode);
	}

	private void processResponse(HttpResponse httpResponse) throws IOException {
		responseCode = httpResponse.getStatusCode();
		InputStream responseStream = null;
		try {
			responseStream = httpResponse.getResponseStream();
			response = IOUtils.toString(responseStream);
		} finally {
			// closeQuietly runs even if reading fails, so the stream is closed on every path.
			IOUtils.closeQuietly(responseStream);
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

}
