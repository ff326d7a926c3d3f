/*
 * Extends a trip with the owner's username and three optional command links read from XML: a match
 * link that also carries a match count, a delete link, and a chat link. The *Url and match-count
 * accessors are null-safe and return null or 0 when their element is absent. hasMatches is built
 * on getMatchCount.
 */
package com.jalvaren.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UserTrip extends Trip {

    @Element(name = "username", required = false)
    protected String username = "";

    @Element(name = "match", required = false)
    protected MatchPath match;

    @Element(name = "delete", required = false)
    protected CommandPath delete;

    @Element(name = "chat", required = false)
    protected CommandPath chat;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getMatchCount() {
        return match == null ? 0 : match.getCount();
    }

    public String getMatchUrl() {
        return match == null ? null : match.getUri();
    }

    public String getDeleteUrl() {
        return delete == null ? null : delete.getUri();
    }

    public String getChatUrl() {
        return chat == null ? null : chat.getUri();
    }

    public MatchPath getMatch() {
        return match;
    }

    public void setMatch(MatchPath match) {
        this.match = match;
    }

    public CommandPath getDelete() {
        return delete;
    }

    public void setDelete(CommandPath delete) {
        this.delete = delete;
    }

    public CommandPath getChat() {
        return chat;
    }

    public void setChat(CommandPath chat) {
        this.chat = chat;
    }

    @Override
    public String toString() {
        // Uses the Date's own toString for the time, so the text follows the default format, and
        // string concatenation prints "null" when no time was set.
        return airport + " - " + city + " @ " + time;
    }

    public boolean hasMatches() {
        return getMatchCount() > 0;
    }

    /**
     * Adds a "count" element to a command path; the count stays 0 when the element is missing.
     */
    @Root(strict = false)
    public static class MatchPath extends CommandPath {
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Element(name = "count", required = false)
        private int count;

    }

}
