/*
 * Drives the Login and Create Account screens through intents and simulated taps, then checks
 * stored preferences, toasts, results and the intents each screen starts. Every test starts the
 * backend first and draws user names from AppRunner.unique, because accounts made by earlier tests
 * are still there. Account creation is checked for the stored credentials and a home restart that
 * clears the task. Login is checked for prefilled fields, the remember-me toggle and a refused
 * password before it succeeds, and the login links for their targets.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvaren.activity.CreateAccountActivity;
import com.jalvaren.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in and creating an account, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Each test reaches the backend, either from a screen or through AppRunner.register, so the
     * backend is started before each one.
     */
    @Before
    public void startBackend() {
        AppRunner.startBackend();
    }

    @Test
    public void createAccountStoresCredentialsAndRestartsHome() {
        String username = AppRunner.unique("ann");
        Activity create = AppRunner.start(new Intent(Constants.Actions.CREATE_USER_ACTION));
        AppRunner.type(create, R.id.editText_username, username);
        AppRunner.type(create, R.id.editText_email, "ann@mail.example");
        AppRunner.click(create, R.id.button_createUser);
        AppRunner.waitFor(create::isFinishing);

        SharedPreferences preferences = AppRunner.preferences();
        assertEquals(username, preferences.getString("username", null));
        // No password is typed, so the stored one comes from the create screen itself; only its
        // length of 12 is checked.
        assertEquals(12, preferences.getString("password", "").length());
        assertTrue(preferences.getBoolean("autologin", false));
        assertTrue(AppRunner.delegate().isLoggedIn());
        Intent restart = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the home screen start a fresh task, so the create screen
        // is not left behind it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void createAccountShowsRefusals() {
        CreateAccountActivity create = AppRunner.start(new Intent(Constants.Actions.CREATE_USER_ACTION));
        AppRunner.type(create, R.id.editText_username, "ann@mail.example");
        AppRunner.click(create, R.id.button_createUser);
        // An e-mail typed as the user name is refused at once, with no request: the toast is
        // checked without waiting.
        assertEquals(create.getString(R.string.error_email_as_username), ShadowToast.getTextOfLatestToast());

        String taken = AppRunner.unique("bob");
        AppRunner.register(taken);
        // The name registered just before is refused as taken; the toast text is the refusal
        // message.
        assertRefused(create, taken, "bob@mail.example", "An account with this Username already exists.");
        assertRefused(create, AppRunner.unique("cid"), "", "Email can not be empty.");
        // After all three refusals the create screen is still open.
        assertFalse(create.isFinishing());
    }

    private static void assertRefused(Activity create, String username, String email, String message) {
        AppRunner.type(create, R.id.editText_username, username);
        AppRunner.type(create, R.id.editText_email, email);
        AppRunner.click(create, R.id.button_createUser);
        // Refusals from the backend arrive after a background request, so this drives the looper
        // until the latest toast carries the expected text.
        AppRunner.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInPrefillsTogglesAndGetsToken() {
        String username = AppRunner.rider("dee");
        // rider stored the password that register returned, so it can be read back here before any
        // screen starts.
        String password = AppRunner.preferences().getString("password", null);

        Activity login = AppRunner.start(new Intent(Constants.Actions.LOGIN_ACTION));
        assertEquals(username, AppRunner.text(login, R.id.editText_username));
        assertEquals(password, AppRunner.text(login, R.id.editText_password));
        // Stored credentials turn the checkbox on; a click on the separate remember_me view
        // toggles it off.
        assertTrue(login.findViewById(R.id.checkBox_rememberMe).isSelected());
        AppRunner.click(login, R.id.remember_me);
        assertFalse(login.findViewById(R.id.checkBox_rememberMe).isSelected());

        // One extra character makes the password wrong, so the screen must stay open and show the
        // refusal toast.
        AppRunner.type(login, R.id.editText_password, password + "x");
        AppRunner.click(login, R.id.button_login);
        AppRunner.waitFor(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        AppRunner.type(login, R.id.editText_password, password);
        AppRunner.click(login, R.id.button_login);
        AppRunner.waitFor(login::isFinishing);
        assertTrue(AppRunner.delegate().isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("success", false));
        // With remember me off, a successful login stores autologin as false and keeps the user
        // name but removes the password.
        assertFalse(AppRunner.preferences().getBoolean("autologin", true));
        assertEquals(username, AppRunner.preferences().getString("username", null));
        assertFalse("password kept without remember me", AppRunner.preferences().contains("password"));
    }

    @Test
    public void loginLinksOpenForgotPasswordAndCreateAccount() {
        Activity login = AppRunner.start(new Intent(Constants.Actions.LOGIN_ACTION));
        AppRunner.click(login, R.id.forgot_password);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // Forgot password opens a web page through ACTION_VIEW, not a screen of the app.
        assertEquals("https://www.taxipool.example/auth/password", forgot.getDataString());

        AppRunner.click(login, R.id.button_createUser);
        assertTrue(AppRunner.next(login) instanceof CreateAccountActivity);
        // Create account starts the create screen and finishes the login screen.
        assertTrue(login.isFinishing());
    }
}
