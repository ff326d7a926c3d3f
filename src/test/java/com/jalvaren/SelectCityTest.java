/*
 * Follows the city picker opened from add-trip. The picker downloads the list and caches it in
 * preferences, filters it by the search box, reloads it on refresh with the same filter, and
 * returns the tapped city to add-trip as an activity result.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvaren.activity.AddTripActivity;
import com.jalvaren.activity.SelectCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the destination city of a trip. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    @Test
    public void downloadsCachesFiltersAndReturnsTheCity() {
        AppRunner.startBackend();
        AddTripActivity addTrip = AppRunner.start(new Intent(Constants.Actions.ADD_TRIP_ACTION));
        AppRunner.click(addTrip, R.id.button_to);
        SelectCityActivity select = AppRunner.next(addTrip);

        // The adapter stays null until the download finishes, so the test waits for it to appear.
        AppRunner.waitFor(() -> select.getListAdapter() != null);
        // The cache holds all cities in one preference string, in which "Boston" is followed by
        // "##".
        assertTrue(AppRunner.preferences().getString(Constants.SettingsKeys.CITIES, "").contains("Boston##"));
        int all = select.getListAdapter().getCount();

        AppRunner.type(select, R.id.search, "San");
        // Filtering is asynchronous, so the test waits for the count to fall below the full count
        // instead of checking at once.
        AppRunner.waitFor(() -> select.getListAdapter().getCount() < all);
        assertEquals("San Diego", select.getListAdapter().getItem(0));

        AppRunner.click(select, R.id.refresh);
        ListAdapter cached = select.getListAdapter();
        // the reloaded list keeps the filter of the search text still shown
        AppRunner.waitFor(() -> select.getListAdapter() != cached && select.getListAdapter().getCount() < all);

        ListView list = select.getListView();
        // With "San" still in the search box, row 0 is San Diego and row 1 is San Francisco.
        list.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The test hands the picker's result to add-trip by hand, pairing it with the intent
        // add-trip started for a result.
        shadowOf(addTrip).receiveResult(shadowOf(addTrip).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals("San Francisco", AppRunner.text(addTrip, R.id.button_to));
    }
}
