/*
 * Maps a "trips" XML root into a list of UserTrip objects.
 */
package com.jalvaren.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "trips", strict = false)
public class UserTripsResponse {

    /**
     * inline=true means each "trip" element sits directly under the root with no wrapper element;
     * when there are none, the list stays empty.
     */
    @ElementList(entry="trip", type=UserTrip.class, inline=true, required=false, name="trip")
    List<UserTrip> trips = new ArrayList<UserTrip>();

    public List<UserTrip> getTrips() {
        return trips;
    }

    public void setTrips(List<UserTrip> trips) {
        this.trips = trips;
    }
}
