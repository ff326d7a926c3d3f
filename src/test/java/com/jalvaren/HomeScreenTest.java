/*
 * Drives the launched home screen through its city list, its share button, the first-run login
 * dialog and the service start made when the app comes up. Each test gets the home activity from
 * AppRunner.launch and reads what a click started through Robolectric shadows, so assertions can
 * run right after each click.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.jalvaren.activity.AddTripActivity;
import com.jalvaren.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void listsCitiesAndOpensSearchOrAddTripAndShares() {
        Activity home = AppRunner.launch();
        ListView cities = home.findViewById(R.id.listView_cities);
        // The clicks below use fixed positions, so they depend on this count of ten and on the
        // order that puts Atlanta first.
        assertEquals(10, cities.getAdapter().getCount());
        assertEquals("Atlanta", cities.getAdapter().getItem(0));

        // Position 6 must carry the NewYorkCity extra to search. A null row view works here only
        // as long as the click listener reads just the position or id.
        cities.performItemClick(null, 6, 6);
        SearchActivity search = AppRunner.next(home);
        assertEquals("NewYorkCity", search.getIntent().getStringExtra(Constants.Extras.EXTRA_CITY));

        // Position 9 is the last of the ten rows, and it opens the add-trip screen instead of a
        // search.
        cities.performItemClick(null, 9, 9);
        assertTrue(AppRunner.next(home) instanceof AddTripActivity);

        AppRunner.click(home, R.id.share_button);
        // The mail intent is wrapped in a chooser, so the subject is read from the chooser's
        // EXTRA_INTENT and not from the chooser itself.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void firstRunWithoutUsernameAsksToLogInOnce() {
        AppRunner.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_first),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Resetting forgets the first dialog, so a null after the second launch shows that no new
        // dialog was raised.
        ShadowAlertDialog.reset();
        AppRunner.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startsListeningForNotifications() {
        // No activity is launched in this test, so the start must already have been recorded when
        // the application was created.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Constants.Actions.START_LISTENING, service.getAction());
        // Resolving the intent shows that the manifest declares a service for this action.
        assertFalse(RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(service, 0).isEmpty());
    }
}
