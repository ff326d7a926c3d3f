/*
 * Holds the string constants the app shares: log tags, an intent extra key, intent action names
 * and preference keys. The application starts its listening service with START_LISTENING, and the
 * activities use SHOW_TRIPS_ACTION and LOGIN_ACTION to open screens by action name rather than by
 * class.
 */
package com.jalvaren;

public interface Constants
{
    public static interface Logging
    {
        String AppTag = "jalvaren";
        String AdsTag = "jalvaren.ads";
    }

    /**
     * Unlike its siblings this is a class, so its field is declared public static final explicitly
     * to behave like the interface constants.
     */
    public static class Extras
    {
        /**
         * Key under which the chosen city comes back in the result intent that
         * AddTripActivity.onActivityResult reads.
         */
        public static final String EXTRA_CITY = "com.jalvaren.City";
    }

    public static interface Actions
    {
        String SHOW_MATCHES_ACTION  = "com.jalvaren.ShowMatches";
        String SHOW_TRIPS_ACTION    = "com.jalvaren.ShowTrips";
        String ADD_TRIP_ACTION      = "com.jalvaren.AddTrip";
        String START_LISTENING      = "com.jalvaren.StartListening";
        String CREATE_USER_ACTION   = "com.jalvaren.CreateUser";
        String LOGIN_ACTION         = "com.jalvaren.Login";
        String SETTINGS_ACTION      = "com.jalvaren.Settings";
        String LIST_CHATS_ACTION    = "com.jalvaren.ListChats";
        String CHAT                 = "com.jalvaren.Chat";
    }

    /**
     * Keys into the "com.jalvaren" preferences file; the LAST_* entries hold the saved Add Trip
     * draft.
     */
    public static interface SettingsKeys
    {
        /**
         * USERNAME and PASSWORD are read once at startup and bound as named String values for
         * injection.
         */
        String USERNAME             = "username";
        String PASSWORD             = "password";
        String AUTOLOGIN            = "autologin";

        String CITIES               = "cities";

        String LAST_FROM            = "lastFrom";
        String LAST_TO              = "lastTo";
        String LAST_TIME_INDEX      = "lastTime";
        String LAST_LOCATION_INDEX  = "lastLocation";
        String LAST_GENDER          = "lastGender";
        String LAST_DEPARTING       = "lastDeparting";
        String LAST_COMMENTS        = "lastComments";
    }
}
