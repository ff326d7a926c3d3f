/*
 * Tests chats between two riders. One rider is logged in through rider; the other is registered by
 * matchingTrips and acts through AppRunner.write or a second login. openChat walks Your Trips, the
 * single match and the chat session, and returns a controller so a test can pause and resume the
 * session. The tests advance the main looper's clock with idleFor to check when the session
 * fetches, sends and polls, reading the header progress bar as the sign that a fetch is running.
 * The last test checks how message times read as ages.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaren.activity.ChatSessionActivity;
import com.jalvaren.activity.ListChatsActivity;
import com.jalvaren.activity.ListMatchesActivity;
import com.jalvaren.activity.ListUserTripsActivity;
import com.jalvaren.model.ChatMessage;
import com.jalvaren.model.UserTrip;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Chats and the chat session, between two riders through the app and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /** The logged-in rider's chat with the rider of the matching trip, opened from Your Trips and the matches. */
    private static ActivityController<ChatSessionActivity> openChat() {
        ListUserTripsActivity trips = AppRunner.start(new Intent(Constants.Actions.SHOW_TRIPS_ACTION));
        // Waits until the first trip, the one matchingTrips matched, shows matches.
        AppRunner.waitFor(() -> trips.getListAdapter().getCount() > 0 && ((UserTrip) trips.getListAdapter().getItem(0)).hasMatches());
        ((ListView) trips.findViewById(R.id.listView_trips)).performItemClick(null, 0, 0);
        ListMatchesActivity matches = AppRunner.next(trips);
        // Exactly one match is expected: the other rider's trip to the same city, not the
        // logged-in rider's own second trip.
        AppRunner.waitFor(() -> matches.getListAdapter().getCount() == 1);
        ((ListView) matches.findViewById(R.id.listView_trips)).performItemClick(null, 0, 0);
        // The controller is built from the intent the matches screen started, as the system would
        // resolve it.
        ActivityController<ChatSessionActivity> chat = AppRunner.controller(AppRunner.started(matches));
        // Returns only after the session's first fetch has finished.
        AppRunner.waitFor(() -> !updating(chat.get()));
        return chat;
    }

    private static boolean updating(Activity screen) {
        // The header progress bar stands for a fetch in progress; the other checks depend on this.
        return screen.findViewById(R.id.progressBar_header).getVisibility() == View.VISIBLE;
    }

    private static ListAdapter messages(ChatSessionActivity chat) {
        return ((ListView) chat.findViewById(R.id.listView_chatMessages)).getAdapter();
    }

    private static void send(ChatSessionActivity chat, String message) {
        AppRunner.type(chat, R.id.editText_chatEntry, message);
        AppRunner.click(chat, R.id.button_send);
        // The entry field and the button are disabled while a send is in flight and enabled again
        // when it ends, whether it succeeded or failed.
        assertFalse(chat.findViewById(R.id.editText_chatEntry).isEnabled());
        assertFalse(chat.findViewById(R.id.button_send).isEnabled());
        AppRunner.waitFor(() -> chat.findViewById(R.id.button_send).isEnabled());
    }

    @Test
    public void chatSessionSendsPollsWhileResumedAndRefreshes() {
        AppRunner.rider("lea");
        String bob = AppRunner.matchingTrips(AppRunner.unique("Airport "), "Atlanta", "");
        ActivityController<ChatSessionActivity> controller = openChat();
        ChatSessionActivity chat = controller.get();
        String uri = chat.getIntent().getData().getPath();
        // A chat that has just opened holds no messages.
        assertEquals(0, messages(chat).getCount());

        // One second into the three-second poll interval, so the send below falls between two
        // fetches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(chat, "hello");
        assertEquals("", AppRunner.text(chat, R.id.editText_chatEntry));
        // The sent message is shown at once as the rider's own, under You, with an age of under a
        // minute.
        assertEquals(1, messages(chat).getCount());
        View mine = messages(chat).getView(0, null, null);
        assertEquals("You", AppRunner.text(mine, R.id.textView_userName));
        assertEquals("hello", AppRunner.text(mine, R.id.textView_message));
        assertEquals("Less than a minute ago", AppRunner.text(mine, R.id.textView_time));
        // the loop's poll comes 3 s after the first fetch; the send, a second later, starts no loop of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Lets the poll that came due two seconds later finish.
        AppRunner.waitFor(() -> !updating(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("a second polling loop", updating(chat));

        AppRunner.write(bob, uri, "hi there");
        // The next poll brings the other rider's message with no refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRunner.waitFor(() -> messages(chat).getCount() == 2);
        assertEquals(bob, AppRunner.text(messages(chat).getView(1, null, null), R.id.textView_userName));
        // a pause and resume within the 3 s poll at once, and the poll that was due is dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        // Resume fetches at once; after that fetch, two more seconds pass the dropped poll's due
        // time and nothing may be fetching.
        AppRunner.waitFor(() -> !updating(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("a second polling loop", updating(chat));

        // While paused, no fetch may start across two full poll intervals.
        controller.pause();
        AppRunner.waitFor(() -> !updating(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRunner.waitFor(() -> !updating(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("no poll while paused", updating(chat));

        AppRunner.write(bob, uri, "still there?");
        // Refresh fetches even while the session is paused.
        AppRunner.click(chat, R.id.button_refresh);
        AppRunner.waitFor(() -> messages(chat).getCount() == 3);

        // A token the backend refuses makes the next send fail.
        AppRunner.delegate()._authToken = "refused";
        send(chat, "lost");
        // A failed send keeps the typed text and shows the connection error toast.
        assertEquals("lost", AppRunner.text(chat, R.id.editText_chatEntry));
        assertEquals(chat.getString(R.string.message_errorConnecting), ShadowToast.getTextOfLatestToast());

        // before a fetch has brought the chat, Send keeps the text and sends nothing
        ChatSessionActivity unfetched = AppRunner.start(chat.getIntent());
        // The token is still refused, so this session's first fetch fails and it never holds a
        // chat.
        AppRunner.waitFor(() -> !updating(unfetched));
        AppRunner.type(unfetched, R.id.editText_chatEntry, "early");
        AppRunner.click(unfetched, R.id.button_send);
        assertEquals("early", AppRunner.text(unfetched, R.id.editText_chatEntry));
        // Send stays enabled because no request was started.
        assertTrue(unfetched.findViewById(R.id.button_send).isEnabled());
    }

    @Test
    public void aChatStartsRequestedAndTurnsRecentOnceAnswered() {
        String ann = AppRunner.rider("max");
        String bob = AppRunner.matchingTrips(AppRunner.unique("Airport "), "Boston", "");
        ListChatsActivity chats = AppRunner.start(new Intent(Constants.Actions.LIST_CHATS_ACTION));
        ExpandableListView list = chats.findViewById(R.id.listView_chats);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // The two group headers are fixed and in this order.
        assertEquals("Recent Chats", ((TextView) groups.getGroupView(0, true, null, list)).getText().toString());
        assertEquals("Requested Chats", ((TextView) groups.getGroupView(1, true, null, list)).getText().toString());
        // Waits for loading to end; the list screen must also not have finished itself.
        AppRunner.waitFor(() -> !chats.isFinishing() && !updating(chats));
        // Before any message, Recent holds one child and Requested holds a single row with the
        // no-chats text.
        assertEquals(1, groups.getChildrenCount(0));
        assertEquals(chats.getString(R.string.no_chats), ((TextView) groups.getChildView(1, 0, true, null, list)).getText());

        // The first message from the logged-in rider turns the chat into a request for the other
        // rider.
        send(openChat().get(), "share the cab?");
        AppRunner.logIn(bob, AppRunner.password(bob));
        ListChatsActivity requested = AppRunner.start(new Intent(Constants.Actions.LIST_CHATS_ACTION));
        ExpandableListAdapter bobs = ((ExpandableListView) requested.findViewById(R.id.listView_chats)).getExpandableListAdapter();
        // Here isChildSelectable tells a chat row from the no-chats row, so this waits until
        // Requested holds a chat.
        AppRunner.waitFor(() -> bobs.isChildSelectable(1, 0));
        assertEquals(ann, ((UserTrip) bobs.getChild(1, 0)).getUsername());
        assertFalse(bobs.isChildSelectable(0, 0));

        ((ExpandableListView) requested.findViewById(R.id.listView_chats)).performItemClick(null, 3, 0);
        // With both groups expanded, flat position 3 is Requested's first chat: Recent header 0,
        // its row 1, Requested header 2, then the chat at 3.
        Intent open = AppRunner.started(requested);
        assertEquals(Constants.Actions.CHAT, open.getAction());
        ChatSessionActivity answer = AppRunner.start(open);
        // The answering rider sees the single message of the request.
        AppRunner.waitFor(() -> messages(answer).getCount() == 1);
        send(answer, "yes");

        AppRunner.click(requested, R.id.button_refresh);
        // Once the other rider has answered and the list is refreshed, the chat moves from
        // Requested to Recent.
        AppRunner.waitFor(() -> bobs.isChildSelectable(0, 0));
        assertEquals(ann, ((UserTrip) bobs.getChild(0, 0)).getUsername());
        assertFalse(bobs.isChildSelectable(1, 0));
    }

    @Test
    public void messageTimeReadsAsAgeInMinutesHoursOrDays() {
        TimeZone zone = TimeZone.getDefault();
        // With UTC hour h the default zone becomes GMT offset 13 - h, so UTC 20:40 gives GMT-07:00
        // and local 13:40, while UTC 02:10 gives GMT+11:00 and local 13:10.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // a zone where it is now past one in the afternoon, so that the same-day cases stay on one day
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 13 - now.get(Calendar.HOUR_OF_DAY))));
        try {
            // Timestamps are seconds since the epoch, the unit setTimestamp is given here.
            long seconds = System.currentTimeMillis() / 1000;
            assertEquals("Less than a minute ago", age(seconds));
            assertEquals("5 minutes ago", age(seconds - 5 * 60));
            // 150 minutes reads as 2 hours, so the hour count is rounded down.
            assertEquals("2 hours ago", age(seconds - 150 * 60));
            // Exactly 24 hours before a local time past 13:00 is the previous calendar day, which
            // reads as Yesterday.
            assertEquals("Yesterday", age(seconds - 24 * 3600));
            assertEquals("3 days ago", age(seconds - 3 * 24 * 3600));
        } finally {
            // Puts back the default zone so later tests in the same JVM are not shifted.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Builds a message that carries only a timestamp and returns its age text.
     */
    private static String age(long timestamp) {
        ChatMessage message = new ChatMessage();
        message.setTimestamp(timestamp);
        return message.getTimeString();
    }
}
