package com.jalvaren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvaren.delegate.JalvarenDelegate;
import com.jalvaren.standin.StandInBackend;
import com.jalvaren.util.RestClient;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import roboguice.application.RoboApplication;

/** Runs the app as the phone does: the launcher's activity first, then each intent the app starts. */
public final class AppRunner {

    /**
     * Never repeats within the JVM, even when two calls read the same clock value.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();

    private AppRunner() {
    }

    public static void startBackend() {
        try {
            StandInBackend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A name no other test of this JVM uses, since the stand-in backend keeps its data while the JVM runs. */
    public static String unique(String name) {
        // E.g. "ann" gives ann1x4821: the count comes first, then the clock remainder, which is
        // below 100000.
        return name + NAMES.incrementAndGet() + "x" + System.nanoTime() % 100000;
    }

    public static SharedPreferences preferences() {
        // Tests read and seed the app's stored login through this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.jalvaren", Context.MODE_PRIVATE);
    }

    public static JalvarenDelegate delegate() {
        // Taken from the application's injector, the way the screens get theirs.
        return ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(JalvarenDelegate.class);
    }

    /** The password that register gives each rider. */
    public static String password(String username) {
        // Derived from the name's length, so a test can log in as any registered rider without
        // keeping the password: "bob12x345" gives pw9.
        return "pw" + username.length();
    }

    /** Opens an account on the backend as the Create Account screen does; returns its password. */
    public static String register(String username) {
        // Starts the backend itself, so register also works in tests that did not start it.
        startBackend();
        String password = password(username);
        // The email is built from the username, so it is unique as well.
        assertTrue(new RestClient("https://rideshare-api.example/auth/signup/?format=xml", RestClient.RequestMethod.POST)
                .addParam("username", username).addParam("password", password).addParam("confirm", password)
                .addParam("email", username + "@mail.example").execute(RuntimeEnvironment.getApplication()));
        return password;
    }

    /** A registered rider whose credentials are stored, as an earlier run of the app left them; call before any screen starts. */
    public static String rider(String name) {
        String username = unique(name);
        // commit, not apply, so the values are written before any screen reads them.
        preferences().edit().putString("username", username).putString("password", register(username)).commit();
        return username;
    }

    /** Logs in on the Login screen. */
    public static void logIn(String username, String password) {
        Activity login = start(new Intent(Constants.Actions.LOGIN_ACTION));
        type(login, R.id.editText_username, username);
        type(login, R.id.editText_password, password);
        click(login, R.id.button_login);
        // Returns only once Login finishes, which is a successful login; a refusal makes the wait
        // time out.
        waitFor(login::isFinishing);
    }

    /** Posts a trip on the Add Trip screen, with the city that Select City would return. */
    public static void addTrip(String airport, String city, String comments) {
        Activity add = start(new Intent(Constants.Actions.ADD_TRIP_ACTION));
        type(add, R.id.editText_from, airport);
        ((TextView) add.findViewById(R.id.button_to)).setText(city);
        type(add, R.id.editText_comment, comments);
        click(add, R.id.button_addTrip);
        waitFor(add::isFinishing);
    }

    /** The logged-in rider posts two trips, another rider one that matches the first; returns the other rider. */
    public static String matchingTrips(String airport, String city, String otherComments) {
        // Read before the other rider logs in, since that login may overwrite the stored
        // credentials.
        String ann = preferences().getString("username", null);
        String password = preferences().getString("password", null);
        addTrip(airport, city, "");
        // A trip to another city, so only the first trip has a match.
        addTrip(airport, "Chicago", "");
        String bob = unique("jay");
        logIn(bob, register(bob));
        addTrip(airport, city, otherComments);
        logIn(ann, password);
        return bob;
    }

    /** The other rider's phone writes in a chat, over the app's own RestClient. */
    public static void write(String username, String chatUri, String message) {
        Context context = RuntimeEnvironment.getApplication();
        RestClient login = new RestClient("https://rideshare-api.example/auth/login/?format=xml", RestClient.RequestMethod.POST)
                .addParam("username", username).addParam("password", password(username));
        assertTrue(login.execute(context));
        // The pattern needs the whole answer on one line, because . does not match line breaks.
        String token = login.getResponse().replaceAll(".*<token>(.*)</token>.*", "$1");
        // chatUri must end in a slash, since add/ is appended to it directly.
        assertTrue(new RestClient("https://rideshare-api.example" + chatUri + "add/?format=xml", RestClient.RequestMethod.POST)
                .addParam("token", token).addParam("message", message).execute(context));
    }

    public static Activity launch() {
        // Setting the package limits the match to this app's launcher activity.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jalvaren"));
    }

    public static <T extends Activity> T start(Intent intent) {
        return AppRunner.<T>controller(intent).get();
    }

    /** Resolves the intent against the manifest, as the system would, and starts that activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        // The best match only; an intent that nothing handles fails the test here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing handles " + intent, info);
        try {
            Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
            // setup runs create, start, postCreate, resume and visible, so the screen is fully
            // shown when this returns.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last. */
    public static <T extends Activity> T next(Activity from) {
        return start(started(from));
    }

    public static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started intent is taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from, intent);
        return intent;
    }

    /** Runs the main looper, letting background requests finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s of wall time, the same as the HTTP timeouts; the 10 ms sleep lets
        // background threads make progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs posted callbacks first, so a result handed over from a background thread counts
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view inside a list row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
