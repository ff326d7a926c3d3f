package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play Services banner size (not served on Maven Central).
 */
public class AdSize {

	/**
	 * This size carries no width or height, unlike the Play Services size.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
