/*
 * Maps a trip from XML (airport, city, hotel, departing value, gender, comments and a time) and
 * formats that time both for display and for writing back as XML. The time field carries no
 * annotation; Simple XML reads and writes it through the annotated getTimeFormattedForXml and
 * setTimeFormattedForXml pair, which convert between the Date and XML_DATE_FORMAT text. Each
 * formatting method builds its own SimpleDateFormat in the default time zone, so no formatter
 * instance is shared between calls.
 */
package com.jalvaren.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

 @Root(strict = false)
public class Trip {

    /**
     * The string fields default to an empty string, so a missing element leaves "" rather than
     * null.
     */
    @Element(name = "airport", required = false)
    protected String airport = "";

    @Element(name = "city", required = false)
    protected String city = "";

    @Element(name = "hotel", required = false)
    protected String hotel = "";

    @Element(name = "departing", required = false)
    protected int departing;

    @Element(name = "gender", required = false)
    protected String gender = "";

    @Element(name = "comments", required = false)
    protected String comments = "";

    protected Date time;

    public static final String DISPLAY_DATE_FORMAT = "MMM d, yyyy h:mm a";
    private static final String XML_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns the first character in upper case, so "male" gives "M" and the default empty gender
     * gives "".
     */
    public String getGenderShort() {
        return StringUtils.substring(gender, 0, 1).toUpperCase();
    }

    public String getAirport() {
        return airport;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getDeparting() {
        return departing;
    }

    public void setDeparting(int departing) {
        this.departing = departing;
    }

    public String getTimeFormattedForDisplay() {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
        return simpleDateFormatter.format(time);
    }

    @Element(name = "time", required = false)
    public String getTimeFormattedForXml() {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(XML_DATE_FORMAT);
        return simpleDateFormatter.format(time);
    }

    /**
     * A time that cannot be parsed stops deserialization with a RuntimeException that carries both
     * the bad text and the ParseException.
     */
    @Element(name = "time", required = false)
    public void setTimeFormattedForXml(String timeString) {
        SimpleDateFormat sdf = new SimpleDateFormat(XML_DATE_FORMAT);
        try {
            time = sdf.parse(timeString);
        } catch (ParseException e) {
            throw new RuntimeException("Error parsing time " + timeString, e);
        }
    }
    /**
     * Sets the time relative to the current clock: 30 gives half an hour from now, and a negative
     * value gives a time in the past.
     */
    public void setTimeAsMinutesFromNow(int minutesFromNow) {
        time = DateUtils.addMinutes(new Date(), minutesFromNow);
    }

    public String getDateString() {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormatter.format(time);
    }

    /**
     * Both methods use non-padded patterns, 24-hour "H" and "m", so 9:05 in the evening gives "21"
     * and "5".
     */
    public String getHoursString() {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("H");
        return simpleDateFormatter.format(time);
    }

    public String getMinutesString() {
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("m");
        return simpleDateFormatter.format(time);
    }

}
