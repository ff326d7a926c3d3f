package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play Services full-screen ad (not served on Maven Central). A load
 * answers its listener later on the main thread; show only tells the listener the ad opened.
 */
public class InterstitialAd {

	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Integer error = AdRequest.getLoadError();
				loaded = error == null;
				if (adListener == null) {
					return;
				}
				if (loaded) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(error);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * This calls onAdOpened even when nothing is loaded, while Play Services then shows nothing.
	 */
	public void show() {
		if (adListener != null) {
			adListener.onAdOpened();
		}
	}
}
