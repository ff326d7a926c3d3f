/*
 * Checks the model classes against small XML documents and the app's resources. It covers login
 * replies and the messages built from their error flags, the conversions of a trip's time between
 * its XML, display, date, hour and minute forms, the links and match count of a user's trip, and
 * each city's default places.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvaren.model.AuthResponse;
import com.jalvaren.model.City;
import com.jalvaren.model.Trip;
import com.jalvaren.model.UserTrip;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/** The rules of the model classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * A new Persister with default settings is used for each parse, so no state carries between
     * cases. A malformed document throws and fails the test.
     */
    private static <T> T read(Class<T> type, String xml) throws Exception {
        return new Persister().read(type, xml);
    }

    @Test
    public void authResponseListsFormErrorsConfirmUsernameEmailPasswordOneForEachFlag() throws Exception {
        AuthResponse refused = read(AuthResponse.class, "<auth><status>0</status><errors>"
                + "<password><isEmpty>x</isEmpty></password><username><recordFound>x</recordFound><isEmpty>x</isEmpty>"
                + "</username><confirm><notSame>x</notSame></confirm></errors></auth>");
        // A status of 0 means not logged in.
        assertFalse(refused.isLoggedIn());
        // The messages come in an order of their own, not the order of elements in the XML, where
        // password comes first. There is one message per flag present, so username gives two.
        assertEquals(Arrays.asList("Password does not match.", "An account with this Username already exists.",
                "Username can not be empty.", "Password can not be empty."), refused.getFormErrorMessage());

        AuthResponse loggedIn = read(AuthResponse.class, "<auth><status>1</status><token>t</token></auth>");
        assertTrue(loggedIn.isLoggedIn());
        // A logged-in reply has no error flags and gives an empty list, not null.
        assertTrue(loggedIn.getFormErrorMessage().isEmpty());
        // A reply with neither status nor token counts as not logged in.
        assertFalse(read(AuthResponse.class, "<auth><message>m</message></auth>").isLoggedIn());
    }

    @Test
    public void tripTimeReadsAndWritesEachFormat() {
        Trip trip = new Trip();
        // Input is the 24-hour XML form, and each getter derives its own view from it. For
        // example, 09:05 displays as 9:05 AM, and the hour and minute strings drop their leading
        // zeros to give "9" and "5".
        trip.setTimeFormattedForXml("2026-03-04 09:05:00");
        assertEquals("2026-03-04 09:05:00", trip.getTimeFormattedForXml());
        assertEquals("Mar 4, 2026 9:05 AM", trip.getTimeFormattedForDisplay());
        assertEquals("2026-03-04", trip.getDateString());
        assertEquals("9", trip.getHoursString());
        assertEquals("5", trip.getMinutesString());
    }

    @Test
    public void userTripCountsMatchesOnlyFromItsMatchLink() throws Exception {
        UserTrip matched = read(UserTrip.class, "<trip><time>2026-03-04 21:30:00</time><match><uri>/trip/1/matches/</uri>"
                + "<count>2</count></match><delete><uri>/trip/1/delete/</uri></delete></trip>");
        assertEquals(2, matched.getMatchCount());
        assertTrue(matched.hasMatches());
        assertEquals("/trip/1/matches/", matched.getMatchUrl());
        assertEquals("/trip/1/delete/", matched.getDeleteUrl());
        // The hour string keeps the 24-hour form, so 21:30 gives "21", not "9".
        assertEquals("21", matched.getHoursString());

        UserTrip unmatched = read(UserTrip.class, "<trip><match><uri>/trip/2/matches/</uri><count>0</count></match></trip>");
        // A count of 0 reports no matches even when a match link is present. A trip built without
        // any match element reports none as well.
        assertFalse(unmatched.hasMatches());
        assertFalse(new UserTrip().hasMatches());
    }

    @Test
    public void everyCityDefaultsInsideItsLocations() {
        for (City city : City.values()) {
            // The length of the city's location array bounds both default indices. The two
            // defaults must also differ, so a new search never starts with the same from and to
            // place.
            int size = RuntimeEnvironment.getApplication().getResources().getStringArray(city.getLocationArrayResource()).length;
            assertTrue(city.name(), city.getDefaultFromLocationIndex() < size && city.getDefaultToLocationIndex() < size);
            assertTrue(city.name(), city.getDefaultFromLocationIndex() != city.getDefaultToLocationIndex());
        }
    }
}
