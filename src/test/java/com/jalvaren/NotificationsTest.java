/*
 * Runs JalvarenService for a logged-in rider who has a matched trip and a chat request. It checks
 * which notifications each poll raises and what tapping them opens, and checks that nothing is
 * raised once the service is destroyed. Polls are driven by advancing the main looper and then
 * waiting for replies, and the NotificationManager shadow is the one place results are read. A
 * separate test checks that the provider keeps one row per path.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.jalvaren.activity.ListMatchesActivity;
import com.jalvaren.activity.ListUserTripsActivity;
import com.jalvaren.model.UserTrip;
import com.jalvaren.service.JalvarenService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** JalvarenService's notifications, remembered in SentStatusMessageContentProvider. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Both fields are built for each test instance from that test's application, so counts start
     * empty in each test.
     */
    private final NotificationManager manager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** Gives the requests of a poll time to come back. */
    private static void settle() {
        // This fixed one-second wait is for checks that expect nothing to happen, where there is
        // no condition to wait on.
        long end = System.currentTimeMillis() + 1000;
        AppRunner.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void nextPoll() {
        // The test treats two minutes of main-looper time as enough to bring the service to its
        // next scheduled poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    private static Intent opens(Notification notification) {
        // The PendingIntent keeps the intent it wraps, and reading it back shows what tapping the
        // notification would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The match uri and chat uri of the logged-in rider's first trip, read from Your Trips and its matches. */
    private static String[] firstTripLinks() {
        // Two trips and one match are the counts that AppRunner.matchingTrips is expected to set
        // up here. Row 0 is the matched trip, and its match opens the match list.
        ListUserTripsActivity trips = AppRunner.start(new Intent(Constants.Actions.SHOW_TRIPS_ACTION));
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() == 2);
        ((ListView) trips.findViewById(R.id.listView_trips)).performItemClick(null, 0, 0);
        ListMatchesActivity matches = AppRunner.next(trips);
        AppRunner.waitFor(() -> matches.getListAdapter().getCount() == 1);
        // Index 0 holds the first trip's match URI and index 1 holds the chat URI of its match.
        return new String[] { ((UserTrip) trips.getListAdapter().getItem(0)).getMatchUrl(),
                ((UserTrip) matches.getListAdapter().getItem(0)).getChatUrl() };
    }

    @Test
    public void pollsRaiseOneNotificationPerChatRequestAndMatchUntilDestroyed() {
        AppRunner.rider("ned");
        String airport = AppRunner.unique("Airport ");
        String bob = AppRunner.matchingTrips(airport, "Miami", "");
        String[] links = firstTripLinks();
        // The other rider writes into the chat, so the first poll has a chat request to report
        // alongside the match.
        AppRunner.write(bob, links[1], "ride together?");

        // The service is built from the intent the app itself started, so it runs with that
        // intent's action.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<JalvarenService> service = Robolectric.buildService(JalvarenService.class, start).create();
        // One poll is expected to raise exactly two notifications: id 1 for the match and id 2 for
        // the chat.
        AppRunner.waitFor(() -> notifications.size() == 2);
        Notification chat = notifications.getNotification(2);
        assertEquals("Chat Requested", chat.tickerText.toString());
        assertEquals(bob + " wants to chat!", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Constants.Actions.CHAT, opens(chat).getAction());
        assertEquals("jalvaren://" + links[1], opens(chat).getDataString());
        Notification match = notifications.getNotification(1);
        assertEquals("Matches Found", match.tickerText.toString());
        assertEquals("jalvaren://" + links[0], opens(match).getDataString());
        // The match intent must resolve to an activity, or tapping the notification would open
        // nothing.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opens(match), 0) != null);

        // After cancelling, a further poll raises nothing, so a match or chat that was already
        // reported is not reported a second time.
        manager.cancelAll();
        nextPoll();
        settle();
        assertEquals(0, notifications.size());

        // The stored login is switched to the other rider to add his matching Chicago trip and
        // then switched back. The new match belongs to another trip, so its link must differ from
        // the first.
        String ann = AppRunner.preferences().getString("username", null);
        AppRunner.logIn(bob, AppRunner.password(bob));
        AppRunner.addTrip(airport, "Chicago", "");
        AppRunner.logIn(ann, AppRunner.password(ann));
        nextPoll();
        AppRunner.waitFor(() -> notifications.size() == 1);
        assertTrue(opens(notifications.getNotification(1)).getDataString().matches("jalvaren:///trip/\\d+/matches/"));
        assertTrue(!opens(notifications.getNotification(1)).getDataString().equals("jalvaren://" + links[0]));

        // After destroy, two polls' worth of time pass while both riders add matching Boston
        // trips, yet nothing is raised.
        service.destroy();
        nextPoll();
        settle();
        manager.cancelAll();
        AppRunner.addTrip(airport, "Boston", "");
        AppRunner.logIn(bob, AppRunner.password(bob));
        AppRunner.addTrip(airport, "Boston", "");
        AppRunner.logIn(ann, AppRunner.password(ann));
        nextPoll();
        nextPoll();
        settle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void providerStoresEachPathOnce() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The whole path after the authority, including the doubled leading slash, is what ends up
        // in the url column.
        Uri chat = Uri.parse("content://com.jalvaren.contentprovider.SentStatusMessageProvider//chat/1/2/");
        resolver.insert(chat, new ContentValues());
        try (Cursor found = resolver.query(chat, null, null, null, null)) {
            assertEquals(1, found.getCount());
            found.moveToFirst();
            assertEquals("//chat/1/2/", found.getString(found.getColumnIndex("url")));
        }
        // A longer path finds no rows, so a query matches the whole stored path and not a prefix
        // of it.
        try (Cursor other = resolver.query(Uri.withAppendedPath(chat, "3"), null, null, null, null)) {
            assertEquals(0, other.getCount());
        }
        // Inserting the same path again throws SQLException instead of adding a second row.
        assertThrows(SQLException.class, () -> resolver.insert(chat, new ContentValues()));
    }
}
