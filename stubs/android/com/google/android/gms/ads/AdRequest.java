package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Stand-in for the Google Play Services ad request, which Maven Central does not serve. No ad
 * network is reached: loads answer on the main thread, and fail only after a test's own call to
 * {@link #setLoadError}.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private static Integer loadError;

	/**
	 * For tests: the error code that every later load fails with, or null to let loads succeed.
	 */
	public static void setLoadError(Integer errorCode) {
		loadError = errorCode;
	}

	static Integer getLoadError() {
		return loadError;
	}

	public static class Builder {

		/**
		 * Both builder methods drop their arguments, while the Play Services builder keeps them.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
