/*
 * Static helpers for common Android tasks: sending email through a chooser, hiding the keyboard,
 * opening a Play Store page, tracking first launch in private shared preferences, converting dp to
 * pixels, and showing centered toasts. showToastAtCenter builds the toast, offsets it by a dp
 * value converted with dipToPixels, and hands it to ToastExpander, which keeps re-showing a short
 * toast on a background thread until the requested time has passed.
 */
package com.jalvaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Makes app coding sweeter. Includes general Android utilities and common repeated code.
 */
public class ApplicationUtils {

	/**
	 * Both first-launch methods go through getPreferences, so they share this file and key.
	 */
	private static final String PREF_NAME = "global_prefs";
	private static final String PREF_KEY_FIRST_TIME_APP_LOAD = "app_loaded";

	public static final MessageFormat PLAYSTORE_APP_URL_TEMPLATE = new MessageFormat(
			"https://play.google.com/store/apps/details?id={0}", Locale.ENGLISH);

	public static void sendEmail(String subject, String body, String chooserTitle, String[] sendTo, Context context) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// A null recipient list leaves EXTRA_EMAIL out, so the user fills in the address in the
		// chosen app.
		if (sendTo != null) {
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);
		}
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(emailIntent, chooserTitle));
	}

	public static void hideSoftKeyboard(Activity activity) {
		if (activity != null) {
			final InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusedView = activity.getCurrentFocus();
			if (im != null && focusedView != null) {
				im.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			}
		}
	}

	public static void openPackageInPlayStore(Context context, String packageName) {
		// MessageFormat puts the package name in place of {0} in the template before the string is
		// parsed as a URI.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_APP_URL_TEMPLATE.format(new String[] { packageName }))));
	}

	public static boolean isFirstTimeAppLoad(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// Defaults to true while the key is absent, so the first launch is reported until
		// appLoaded has stored false.
		return preferences.getBoolean(PREF_KEY_FIRST_TIME_APP_LOAD, true);
	}

	public static void appLoaded(Context context) {
		// commit writes synchronously, so a later isFirstTimeAppLoad call in the same process
		// already sees false.
		getPreferences(context).edit().putBoolean(PREF_KEY_FIRST_TIME_APP_LOAD, false).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void showToastAtCenter(Context context, int toastMessageResourceId, int duration) {
		showToastAtCenter(context, context.getString(toastMessageResourceId), duration);
	}

	public static void showToastAtCenter(Context context, CharSequence toastMessage, int duration) {
		Toast toast = Toast.makeText(context, toastMessage, duration);
		// center the toast
		toast.setGravity(Gravity.CENTER, 0, Math.round(ApplicationUtils.dipToPixels(40, context)));
		// showFor treats duration as milliseconds and controls how long the toast keeps
		// reappearing.
		ToastExpander.showFor(toast, duration);
	}

	public static float dipToPixels(float dipValue, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	public static class ToastExpander {
		public static final String TAG = "ToastExpander";

		public static void showFor(final Toast aToast, final long durationInMilliseconds) {
			// The loop re-shows it every 1750 ms to cover the full time.
			aToast.setDuration(Toast.LENGTH_SHORT);
			// The loop sleeps on its own thread so the caller is not blocked for the whole
			// duration.
			Thread t = new Thread() {
				long timeElapsed = 0;

				public void run() {
					try {
						// Elapsed time is measured per round, so for 3500 ms the toast shows at
						// about 0, 1750 and 3500 ms and the loop stops once the total passes the
						// limit.
						while (timeElapsed <= durationInMilliseconds) {
							long start = System.currentTimeMillis();
							aToast.show();
							sleep(1750);
							timeElapsed += System.currentTimeMillis() - start;
						}
					} catch (InterruptedException e) {
						// An interrupt ends the loop early; the toast then stops being re-shown.
						Log.e(TAG, e.toString());
					}
				}
			};
			t.start();
		}
	}

}
