/*
 * Drives the rider's screens against the backend: quick search from a home city, adding a trip,
 * the list of your trips, and the matches of a trip. Each test sets up its rider through
 * AppRunner, sends real requests, and uses AppRunner.waitFor until list adapters reach the
 * expected counts. Rows are then read back as UserTrip objects to check what was stored. Picker
 * dialogs go through choose, and results of activities started for a result are delivered by hand
 * through Robolectric shadows.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jalvaren.activity.ListMatchesActivity;
import com.jalvaren.activity.ListUserTripsActivity;
import com.jalvaren.activity.LoginActivity;
import com.jalvaren.activity.SearchActivity;
import com.jalvaren.activity.SelectCityActivity;
import com.jalvaren.activity.ChatSessionActivity;
import com.jalvaren.model.UserTrip;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick search, adding a trip, your trips and matches, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * Clicks a field to open its picker dialog and picks item which. The dialog must have closed,
     * so a pick that leaves it open fails here.
     */
    private static void choose(Activity activity, int field, int which) {
        AppRunner.click(activity, field);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quickSearchRefusesSamePlacesKeepsStateOnRotationAndPostsTheTrip() throws Exception {
        AppRunner.rider("fay");
        Activity home = AppRunner.launch();
        ((ListView) home.findViewById(R.id.listView_cities)).performItemClick(null, 3, 3);
        // A controller is used instead of a plain start so that the activity can be recreated
        // later, as a rotation would do.
        ActivityController<SearchActivity> controller = AppRunner.controller(AppRunner.started(home));
        SearchActivity search = controller.get();
        assertEquals("Harry Reid International Airport", AppRunner.text(search, R.id.textView_fromValue));
        assertEquals("Downtown Las Vegas", AppRunner.text(search, R.id.textView_toValue));

        // Item 3 sets from to the same place as to, so search shows the same-places toast and
        // starts nothing.
        choose(search, R.id.textView_fromValue, 3);
        AppRunner.click(search, R.id.search_button);
        assertEquals(search.getString(R.string.from_and_to_are_same), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(search).peekNextStartedActivity() == null);

        // From item 1 is The Strip and ready item 2 is 15 mins, as the checks after recreate show.
        choose(search, R.id.textView_fromValue, 1);
        ((RadioButton) search.findViewById(R.id.radioButton_male)).setChecked(true);
        choose(search, R.id.textView_readyValue, 2);
        AppRunner.type(search, R.id.comments_edit, "two bags");
        // recreate destroys and rebuilds the activity, and each field, the radio button included,
        // must come back from saved state.
        search = controller.recreate().get();
        assertEquals("The Strip", AppRunner.text(search, R.id.textView_fromValue));
        assertEquals("15 mins", AppRunner.text(search, R.id.textView_readyValue));
        assertEquals("two bags", AppRunner.text(search, R.id.comments_edit));
        assertTrue(((RadioButton) search.findViewById(R.id.radioButton_male)).isChecked());

        // The time is taken just before posting, so the trip's due time can be compared with now
        // plus the 15-minute ready delay.
        long posted = System.currentTimeMillis();
        AppRunner.click(search, R.id.search_button);
        // The lambda needs an effectively final variable, and search was reassigned by recreate,
        // so a copy is made.
        SearchActivity searched = search;
        AppRunner.waitFor(searched::isFinishing);
        // After a successful post the form is reset: the comment is cleared and from returns to
        // the city's default.
        assertEquals("", AppRunner.text(search, R.id.comments_edit));
        assertEquals("Harry Reid International Airport", AppRunner.text(search, R.id.textView_fromValue));

        ListUserTripsActivity trips = AppRunner.next(search);
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 1);
        UserTrip trip = (UserTrip) trips.getListAdapter().getItem(0);
        assertEquals("The Strip", trip.getAirport());
        assertEquals("Downtown Las Vegas", trip.getCity());
        assertEquals("Male", trip.getGender());
        assertEquals("two bags", trip.getComments());
        // The stored time is parsed in the default time zone, and 61 seconds of slack are allowed
        // around 15 minutes. For example, if posted at 10:00:30, any due time from 10:14:30 to
        // 10:16:30 passes.
        long due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trip.getTimeFormattedForXml()).getTime();
        assertTrue(Math.abs(due - posted - 15 * 60000) < 61000);
    }

    @Test
    public void searchWithRefusedStoredLoginOpensLogin() {
        AppRunner.startBackend();
        // The stored username is new to the backend, and its stored password "x" is what the
        // search logs in with.
        AppRunner.preferences().edit().putString("username", AppRunner.unique("gus")).putString("password", "x").commit();
        SearchActivity search = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        AppRunner.click(search, R.id.search_button);
        // Login is started only after the server's reply comes back, so the test waits for any
        // started activity before checking its type.
        AppRunner.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertTrue(AppRunner.next(search) instanceof LoginActivity);
        // Search is not finished, so it stays beneath the login screen.
        assertFalse(search.isFinishing());
    }

    @Test
    public void addTripValidatesReversesKeepsTheDraftAndPosts() {
        AppRunner.rider("hal");
        Activity add = AppRunner.start(new Intent(Constants.Actions.ADD_TRIP_ACTION));
        // Validation checks the airport before the city and shows one toast at a time.
        AppRunner.click(add, R.id.button_addTrip);
        assertEquals(add.getString(R.string.error_airportRequired), ShadowToast.getTextOfLatestToast());
        AppRunner.type(add, R.id.editText_from, "JFK");
        AppRunner.click(add, R.id.button_addTrip);
        assertEquals(add.getString(R.string.error_cityRequired), ShadowToast.getTextOfLatestToast());

        AppRunner.click(add, R.id.button_to);
        // The to button opens the city picker for a result, and the test hands back Boston in
        // EXTRA_CITY as the picker would.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(Constants.Extras.EXTRA_CITY, "Boston"));
        assertEquals("Boston", AppRunner.text(add, R.id.button_to));

        // Reverse swaps the children of the from and to wrappers, putting the city button first
        // and relabelling the from label as the city.
        AppRunner.click(add, R.id.button_reverse);
        assertEquals(add.getString(R.string.label_city), AppRunner.text(add, R.id.textView_fromContentLabel));
        assertEquals(add.findViewById(R.id.button_to), ((ViewGroup) add.findViewById(R.id.from_wrapper)).getChildAt(0));
        assertEquals(add.findViewById(R.id.editText_from), ((ViewGroup) add.findViewById(R.id.to_wrapper)).getChildAt(0));
        ((Spinner) add.findViewById(R.id.spinner_time)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinner_location)).setSelection(1);
        ((RadioButton) add.findViewById(R.id.radioButton_male)).setChecked(true);
        AppRunner.type(add, R.id.editText_comment, "ski bag");
        // Saving keeps the draft with the reversed order, spinner positions, gender and comment,
        // and a later add-trip screen reopens with all of it.
        AppRunner.click(add, R.id.button_saveTrip);
        assertEquals(add.getString(R.string.message_draftSaved), ShadowToast.getTextOfLatestToast());

        Activity reopened = AppRunner.start(new Intent(Constants.Actions.ADD_TRIP_ACTION));
        assertEquals("JFK", AppRunner.text(reopened, R.id.editText_from));
        assertEquals("Boston", AppRunner.text(reopened, R.id.button_to));
        assertEquals(reopened.getString(R.string.label_city), AppRunner.text(reopened, R.id.textView_fromContentLabel));
        assertEquals(reopened.findViewById(R.id.button_to), ((ViewGroup) reopened.findViewById(R.id.from_wrapper)).getChildAt(0));
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.spinner_time)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_location)).getSelectedItemPosition());
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioButton_male)).isChecked());
        assertEquals("ski bag", AppRunner.text(reopened, R.id.editText_comment));

        // Posting clears the saved draft, and LAST_FROM is left as an empty string rather than
        // removed.
        AppRunner.click(reopened, R.id.button_addTrip);
        AppRunner.waitFor(reopened::isFinishing);
        assertEquals("", AppRunner.preferences().getString(Constants.SettingsKeys.LAST_FROM, null));
        ListUserTripsActivity trips = AppRunner.next(reopened);
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 1);
        UserTrip trip = (UserTrip) trips.getListAdapter().getItem(0);
        // The saved choices come back from the server as departing 1, hotel "Baggage Claim" and
        // gender Male.
        assertEquals(1, trip.getDeparting());
        assertEquals("Baggage Claim", trip.getHotel());
        assertEquals("Male", trip.getGender());
    }

    @Test
    public void yourTripsShowsInstructionsListsRemovesRefreshesAndOpensMatches() {
        AppRunner.rider("kim");
        ListUserTripsActivity empty = AppRunner.start(new Intent(Constants.Actions.SHOW_TRIPS_ACTION));
        // With no trips the instructions show and the list is hidden. Loading is asynchronous, so
        // the test waits for the change in visibility.
        AppRunner.waitFor(() -> empty.findViewById(R.id.textView_noSearchesInstructions).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.listView_trips).getVisibility());

        String airport = AppRunner.unique("Airport ");
        // After this call the rider has one matched and one unmatched trip, with the matched one
        // listed first, as the row checks below show.
        AppRunner.matchingTrips(airport, "Boston", "");
        ListUserTripsActivity trips = AppRunner.start(new Intent(Constants.Actions.SHOW_TRIPS_ACTION));
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 2);
        ListView list = trips.findViewById(R.id.listView_trips);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row views are built straight from the adapter, so their text can be read without a
        // layout pass.
        View matched = trips.getListAdapter().getView(0, null, list);
        assertEquals("From: " + airport, AppRunner.text(matched, R.id.textView_fromInfo));
        assertEquals("To: Boston", AppRunner.text(matched, R.id.textView_toInfo));
        assertEquals("Location: Hotel", AppRunner.text(matched, R.id.textView_locationInfo));
        assertEquals(((UserTrip) trips.getListAdapter().getItem(0)).getTimeFormattedForDisplay(),
                AppRunner.text(matched, R.id.textView_timeInfo));
        assertEquals(trips.getString(R.string.message_matchesFound), AppRunner.text(matched, R.id.textView_matchesFound));
        View unmatched = trips.getListAdapter().getView(1, null, list);
        assertEquals(trips.getString(R.string.message_noMatchesFound), AppRunner.text(unmatched, R.id.textView_matchesFound));
        // Unmatched rows hide the more icon, and clicking one starts nothing. Only matched rows
        // open their matches.
        assertEquals(View.GONE, unmatched.findViewById(R.id.imageView_more).getVisibility());

        // Clearing earlier starts means the null check below sees only what the click on row 1
        // did.
        shadowOf(trips).clearNextStartedActivities();
        list.performItemClick(null, 1, 1);
        assertTrue(shadowOf(trips).peekNextStartedActivity() == null);
        list.performItemClick(null, 0, 0);
        Intent matches = AppRunner.started(trips);
        // The matches intent carries the trip's match URI under the jalvaren scheme and must
        // resolve to the matches screen.
        assertEquals("jalvaren://" + ((UserTrip) trips.getListAdapter().getItem(0)).getMatchUrl(), matches.getDataString());
        assertTrue(AppRunner.start(matches) instanceof ListMatchesActivity);

        // A real context menu is built so its first item can be read. RoboMenuItem then overrides
        // getMenuInfo to name row 1, the unmatched trip, as the target of Remove.
        ContextMenuBuilder menu = new ContextMenuBuilder(trips);
        list.createContextMenu(menu);
        assertEquals("Remove", menu.getItem(0).getTitle());
        trips.onContextItemSelected(new RoboMenuItem(menu.getItem(0).getItemId()) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(unmatched, 1, 1);
            }
        });
        // Removing reloads the list, and only the Boston trip remains.
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 1);
        assertEquals("Boston", ((UserTrip) trips.getListAdapter().getItem(0)).getCity());

        // A trip added outside this screen appears only after the refresh button reloads the list.
        AppRunner.addTrip(airport, "Miami", "");
        AppRunner.click(trips, R.id.button_refresh);
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 2);
    }

    @Test
    public void matchesListTheOtherRidersAndOpenTheChat() {
        AppRunner.rider("ivy");
        // The other rider's trip carries a comment, which is shown as Info on the match row.
        String bob = AppRunner.matchingTrips(AppRunner.unique("Airport "), "Miami", "golf clubs");
        ListUserTripsActivity trips = AppRunner.start(new Intent(Constants.Actions.SHOW_TRIPS_ACTION));
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 2);
        ((ListView) trips.findViewById(R.id.listView_trips)).performItemClick(null, 0, 0);
        ListMatchesActivity matches = AppRunner.next(trips);
        AppRunner.waitFor(() -> matches.getListAdapter().getCount() == 1);
        // The header shows the match count instead of a title.
        assertEquals("Matches: 1", AppRunner.text(matches, R.id.textView_headerText));

        ListView list = matches.findViewById(R.id.listView_trips);
        View row = matches.getListAdapter().getView(0, null, list);
        // The other rider's gender appears as an initial after the name.
        assertEquals("User: " + bob + " (M)", AppRunner.text(row, R.id.textView_userInfo));
        assertEquals("Location: Hotel", AppRunner.text(row, R.id.textView_locationInfo));
        assertEquals("Info: golf clubs", AppRunner.text(row, R.id.textView_comments));
        assertEquals(matches.getString(R.string.tap_to_chat), AppRunner.text(row, R.id.hint));

        list.performItemClick(null, 0, 0);
        Intent chat = AppRunner.started(matches);
        assertEquals(Constants.Actions.CHAT, chat.getAction());
        // The chat URI holds two numeric ids under the jalvaren scheme, and it opens the chat
        // screen.
        assertTrue(chat.getDataString().matches("jalvaren:///chat/\\d+/\\d+/"));
        assertTrue(AppRunner.start(chat) instanceof ChatSessionActivity);
    }
}
