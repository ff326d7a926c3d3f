/*
 * Maps one chat conversation from XML: the user's own trip, the matched trip, a command path for
 * adding messages, and the list of messages. getAddUrl is a null-safe shortcut to the uri of the
 * add path.
 */
package com.jalvaren.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ChatSession {
    @Element(name = "trip", required = false)
    private UserTrip _trip;

    @Element(name = "match", required = false)
    private UserTrip _match;

    @Element(name = "add", required = false)
    private CommandPath _add;

    /**
     * Unlike the other elements, this list lacks required=false, so Simple XML rejects a document
     * that has no "messages" element; each child "message" becomes a ChatMessage.
     */
    @ElementList(entry = "message", name = "messages")
    private List<ChatMessage> _chats = new ArrayList<ChatMessage>();

    public UserTrip getTrip() {
        return _trip;
    }

    public void setTrip(UserTrip trip) {
        _trip = trip;
    }

    public UserTrip getMatch() {
        return _match;
    }

    public void setMatch(UserTrip _match) {
        this._match = _match;
    }

    public CommandPath getAdd() {
        return _add;
    }

    public void setAdd(CommandPath add) {
        _add = add;
    }

    public String getAddUrl() {
        return _add == null ? null : _add.getUri();
    }

    public List<ChatMessage> getChats() {
        return _chats;
    }

    public void setChats(List<ChatMessage> chats) {
        _chats = chats;
    }
}
