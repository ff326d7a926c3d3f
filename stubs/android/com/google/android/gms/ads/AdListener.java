package com.google.android.gms.ads;

/**
 * Stand-in for the Google Play Services ad listener (not served on Maven Central).
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
