/*
 * Maps one chat entry from XML into the matched user's trip, read from the "match" element, and
 * the chat's uri; unknown elements are ignored, and either value stays null when absent.
 */
package com.jalvaren.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ChatMatch {
    @Element(name = "match", required = false)
    private UserTrip userTrip;

    @Element(name = "uri", required = false)
    private String chatUrl;

    public UserTrip getUserTrip() {
        return userTrip;
    }

    public void setUserTrip(UserTrip userTrip) {
        this.userTrip = userTrip;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }
}
