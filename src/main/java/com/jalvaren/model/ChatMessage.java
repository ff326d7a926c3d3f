/*
 * Maps one chat message from XML (body, sender username and a timestamp) and turns the timestamp
 * into a Date and into a relative label such as "5 minutes ago" for display. getTime and
 * getTimeString both derive from the timestamp, so it must be set before either is called.
 */
package com.jalvaren.model;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ChatMessage {

    @Element(name = "body", required = false)
    private String message;

    @Element(name = "username", required = false)
    private String username;

    // Seconds since the epoch
    @Element(name = "timestamp", required = false)
    private Long timestamp;

    private Date time;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getTime() {
        // Converts seconds to the milliseconds Date expects; for example, 90 seconds becomes 90000
        // ms after the epoch.
        return new Date(TimeUnit.SECONDS.toMillis(timestamp));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    /**
     * For a message from the same day, compares minutes since midnight: 0 gives "Less than a
     * minute ago", 1 to 59 give "N minutes ago", and 60 or more give whole hours, so 135 minutes
     * becomes "2 hours ago". Otherwise it compares day-of-year numbers, so a difference of 1 gives
     * "Yesterday" and 4 gives "4 days ago".
     */
    public String getTimeString() {
        String message;
        Date now = new Date();
        if (DateUtils.isSameDay(getTime(), now)) {
            long minutesNow = DateUtils.getFragmentInMinutes(now, Calendar.DATE);
            long minutesMessage = DateUtils.getFragmentInMinutes(getTime(), Calendar.DATE);
            long difference = minutesNow - minutesMessage;
            message = difference + " minutes ago";
            if (difference == 0) {
                message = "Less than a minute ago";
            }
            if (difference > 59) {
                message = (int) Math.floor(difference / 60) + " hours ago";
            }
        } else {
            long daysNow = DateUtils.getFragmentInDays(now, Calendar.YEAR);
            long daysMessage = DateUtils.getFragmentInDays(getTime(), Calendar.YEAR);
            long differenceInDays = daysNow - daysMessage;
            if (differenceInDays == 1) {
                message = "Yesterday";
            } else {
                message = differenceInDays + " days ago";
            }
        }
       return message;
    }
}
