/*
 * Lists the supported cities. Each city is tied to a string-array resource of locations, to
 * default start and end positions in that array, and to a string resource for its display name,
 * all held as int ids taken from R.
 */
package com.jalvaren.model;

import com.jalvaren.R;

public enum City {

    /**
     * The middle two numbers are the default "from" and "to" positions in the city's location
     * array, so reordering that array changes which locations are preselected; every city defaults
     * its "from" to position 0.
     */
    Atlanta(R.array.atlanta_locations, 0, 6, R.string.atlanta),
    Boston(R.array.boston_locations, 0, 14, R.string.boston),
    Chicago(R.array.chicago_locations, 0, 64, R.string.chicago),
    LasVegas(R.array.las_vegas_locations, 0, 3, R.string.las_vegas),
    LosAngeles(R.array.los_angeles_locations, 0, 5, R.string.los_angeles),
    Miami(R.array.miami_locations, 0, 11, R.string.miami),
    NewYorkCity(R.array.new_york_city_locations, 0, 63, R.string.new_york_city),
    SanFrancisco(R.array.san_francisco_locations, 0, 47, R.string.san_francisco),
    WashingtonDC(R.array.washington_dc_locations, 0, 10, R.string.washington_dc);

    private final int locationArrayResource;
    private final int defaultFromLocationIndex;
    private final int defaultToLocationIndex;
    private final int displayName;

    City(int locationArrayResource, int defaultFromLocationIndex, int defaultToLocationIndex, int displayName) {
        this.locationArrayResource = locationArrayResource;
        this.defaultFromLocationIndex = defaultFromLocationIndex;
        this.defaultToLocationIndex = defaultToLocationIndex;
        this.displayName = displayName;
    }

    public int getLocationArrayResource() {
        return locationArrayResource;
    }

    public int getDefaultFromLocationIndex() {
        return defaultFromLocationIndex;
    }

    public int getDefaultToLocationIndex() {
        return defaultToLocationIndex;
    }

    public int displayName(){
        return displayName;
    }
}
