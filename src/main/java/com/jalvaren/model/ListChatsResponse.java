/*
 * Maps a chat listing from XML into active and requested chats, with each entry read as a
 * ChatMatch; the requested list names its entries with the path "chat/match".
 */
package com.jalvaren.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ListChatsResponse {

    /**
     * Both lists start empty and keep that value when their element is missing, so callers get an
     * empty list rather than null.
     */
    @ElementList(entry = "chat", name = "active", required = false)
    private List<ChatMatch> _activeChats = new ArrayList<ChatMatch>();

    @ElementList(entry = "chat/match", name = "requested", required = false)
    private List<ChatMatch> _requestedChats = new ArrayList<ChatMatch>();

    public List<ChatMatch> getActiveChats() {
        return _activeChats;
    }

    public void setActiveChats(List<ChatMatch> activeChats) {
        _activeChats = activeChats;
    }

    public List<ChatMatch> getRequestedChats() {
        return _requestedChats;
    }

    public void setRequestedChats(List<ChatMatch> requestedChats) {
        _requestedChats = requestedChats;
    }

}
