/*
 * Opens settings from the home menu bar and checks its rows, which are section headers, a disabled
 * row, links, dialogs, a feedback mail, the apps page and a login round trip. Another test checks
 * the apps list and the shared header with its back button. The last test checks the header title
 * on home and on other pages, and that each menu-bar button starts its own screen.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaren.activity.AddTripActivity;
import com.jalvaren.activity.ListChatsActivity;
import com.jalvaren.activity.ListUserTripsActivity;
import com.jalvaren.activity.LoginActivity;
import com.jalvaren.activity.OurAppsActivity;
import com.jalvaren.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, our apps, and the header and menu bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the row and returns the intent it started, which is null if the row started nothing.
     */
    private static Intent click(Activity activity, ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A row that opens a dialog is checked by the title of the latest dialog, which must be
     * showing when read.
     */
    private static String dialogTitle(ListView list, int position) {
        list.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void settingsRowsOpenTheirPagesDialogsFeedbackAndLogin() {
        Activity home = AppRunner.launch();
        AppRunner.click(home, R.id.button_settingsMenuButton);
        SettingsActivity settings = AppRunner.next(home);
        ListView list = settings.findViewById(R.id.listView_settings);
        // There are nine rows including the section headers. Row 0 is the Account header and row 2
        // is disabled, so the fixed positions below depend on this layout.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Account", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.header_text)).getText());
        assertFalse(list.getAdapter().isEnabled(2));
        assertEquals("Our Apps", list.getAdapter().getItem(8));

        // Rows 3 and 4 open links kept in string resources, compared as the intents' data strings.
        assertEquals(settings.getString(R.string.url_cab_companies), click(settings, list, 3).getDataString());
        assertEquals(settings.getString(R.string.url_rate_app), click(settings, list, 4).getDataString());
        assertEquals("Terms of Use", dialogTitle(list, 5));
        assertEquals("About", dialogTitle(list, 6));

        Intent feedback = click(settings, list, 7);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        // The feedback mail goes to the first address in EXTRA_EMAIL. Its body includes the
        // Android version and ends with the application version.
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Android: ") && text.endsWith("Application Version: 1.0"));

        // The intent from row 8 is actually started, which shows that it resolves to the apps
        // screen.
        assertTrue(AppRunner.start(click(settings, list, 8)) instanceof OurAppsActivity);

        list.performItemClick(null, 1, 1);
        // Login is opened for a result. A cancel leaves settings open, and only an OK carrying
        // success true finishes it.
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(settings).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isFinishing());
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("success", true));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void ourAppsOpenTheirStorePagesAndTheHeaderGoesBack() {
        OurAppsActivity apps = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), OurAppsActivity.class));
        ListView list = apps.findViewById(R.id.listView_settings);
        // The apps page has six rows, and row 3 opens a store page by its web address.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("https://play.google.com/store/apps/details?id=com.fix311", click(apps, list, 3).getDataString());

        TextView title = apps.findViewById(R.id.textView_headerText);
        assertEquals("Our Apps", title.getText());
        // The header title uses its own typeface instead of the default one.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        // Pages other than home hide the logo and show a back button labelled "Back", and pressing
        // it finishes the page.
        assertEquals(View.GONE, apps.findViewById(R.id.logo_icon).getVisibility());
        assertEquals("Back", AppRunner.text(apps, R.id.back_button_text));
        AppRunner.click(apps, R.id.back_button);
        assertTrue(apps.isFinishing());
    }

    @Test
    public void headerShowsItsTitleOrTheAppNameAndMenuBarButtonsStartTheirScreens() {
        Activity home = AppRunner.launch();
        // On home the header shows the app name with the logo and hides the back button.
        assertEquals("Jalvaren", AppRunner.text(home, R.id.textView_headerText));
        assertEquals(View.VISIBLE, home.findViewById(R.id.logo_icon).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.back_button).getVisibility());

        // Buttons and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = { R.id.button_addMenuButton, R.id.button_yourTripsMenuButton, R.id.button_chatMenuButton };
        Class<?>[] screens = { AddTripActivity.class, ListUserTripsActivity.class, ListChatsActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            AppRunner.click(home, buttons[i]);
            Intent intent = AppRunner.started(home);
            // The started intent may name only an action, so it is resolved through the package
            // manager to get the class it targets.
            assertEquals(screens[i].getName(),
                    home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        // When started by its action, settings shows its own title in the header instead of the
        // app name.
        Activity settings = AppRunner.start(new Intent(Constants.Actions.SETTINGS_ACTION));
        assertEquals("Settings", AppRunner.text(settings, R.id.textView_headerText));
    }
}
