/*
 * Builds two plain-text descriptions: one of the phone, from build constants and the context's
 * display metrics, and one of this app's installed version name, read through the package manager.
 */
package com.jalvaren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Describes the device and the installed app version, for feedback mails.
 */
public class DeviceIdentity {

	public static String getMobileInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK "
				+ Build.VERSION.SDK_INT + ")\nScreen: " + metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used only when the package manager cannot find this app's own package name.
			return "unknown";
		}
	}
}
