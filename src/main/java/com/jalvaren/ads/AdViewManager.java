/*
 * Loads Google Mobile Ads banners and interstitials for one context and ad unit id resource. For a
 * banner, initializeBannerRequest builds an AdView, has the BannerViewManager place it, then loads
 * it; load errors go back to that manager. An interstitial is shown as soon as it loads, unless
 * cancelInterstitial came first, and the listener is then told. showBanner and hideBanner need
 * initializeBannerRequest to have run. A debug flag shared by all instances adds toasts for each
 * ad event.
 */
package com.jalvaren.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalvaren.Constants;
import com.jalvaren.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdViewManager {

	/**
	 * Boolean so that null means "not read yet"; the first constructor reads the resource and
	 * later instances reuse it.
	 */
	private static Boolean ADS_DEBUG_MODE;

	private BannerAdConfigurationProvider configurationProvider;
	private BannerViewManager bannerViewManager;

	/**
	 * Checked only when the interstitial finishes loading, so cancelling after it has been shown
	 * has no effect.
	 */
	private boolean interstitialCanceled = false;
	private AdView bannerAdView;
	private InterstitialAd interstitial;
	private Context context;
	private int admobIdRes;
	private OnInterstitialAdShownListener onInterstitialAdShownListener;

	public AdViewManager(Context context, int admobIdRes) {
		// Uses the default banner color configuration.
		this(context, admobIdRes, new BannerAdConfigurationProvider());
	}

	public AdViewManager(Context context, int admobIdRes, BannerAdConfigurationProvider configurationProvider) {
		this.context = context;
		this.admobIdRes = admobIdRes;
		this.configurationProvider = configurationProvider;
		if (ADS_DEBUG_MODE == null) ADS_DEBUG_MODE = context.getResources().getBoolean(R.bool.ADS_DEBUG_MODE);
	}

	public void initializeBannerRequest(BannerViewManager bannerViewManager, AdSize adSize) {
		bannerAdView = new AdView(context);
		bannerAdView.setAdSize(adSize);
		bannerAdView.setAdUnitId(context.getString(admobIdRes));
		// false marks this listener as the banner's, so load failures are routed to the
		// BannerViewManager.
		bannerAdView.setAdListener(new AdListener(false));

		AdRequest adRequest = createAdRequest();
		// The view is placed and the manager stored before loadAd, so an early error callback
		// finds a non-null manager.
		bannerViewManager.injectBanner(bannerAdView);
		this.bannerViewManager = bannerViewManager;
		bannerAdView.loadAd(adRequest);
	}

	public void initializeInterstitialRequest(OnInterstitialAdShownListener listener) {
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(admobIdRes));

		AdRequest adRequest = createAdRequest();
		// Stored before loading because onAdLoaded calls it right after showing the ad.
		onInterstitialAdShownListener = listener;
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener(true));
	}

	public void destroy() {
		// Guarded on context so a second call does nothing and the banner is destroyed only once.
		if (context != null) {
			context = null;
			bannerViewManager = null;

			if (bannerAdView != null) {
				bannerAdView.destroy();
			}
		}
	}

	public void showBanner() {
		bannerAdView.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		bannerAdView.setVisibility(View.GONE);
	}

	private AdRequest createAdRequest() {
		// The emulator id and a fixed device id are registered as test devices, and the color
		// extras from the provider are attached to every request.
		String deviceId = AdRequest.DEVICE_ID_EMULATOR;
		AdRequest.Builder builder = new AdRequest.Builder();
		if (!TextUtils.isEmpty(deviceId)) {
			builder.addTestDevice(deviceId);
		}
		return builder.addTestDevice("A8EAD2D1FB35218488E6A65BC0E9050C")
				.addNetworkExtras(configurationProvider.createAdColorConfiguration()).build();
	}

	/**
	 * One listener class serves both ad kinds; isInterstitial decides whether a load shows the ad
	 * and whether a failure reaches the banner manager.
	 */
	private class AdListener extends com.google.android.gms.ads.AdListener {

		private boolean isInterstitial;

		private AdListener(boolean isInterstitial) {
			this.isInterstitial = isInterstitial;
		}

		@Override
		public void onAdLoaded() {
			String msg = "onAdLoaded. Interstitial: " + isInterstitial;
			Log.d(Constants.Logging.AdsTag, msg);
			if (ADS_DEBUG_MODE) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			// Shows only when this is the interstitial listener, the ad reports loaded and no
			// cancel was requested.
			if (isInterstitial && interstitial.isLoaded() && !interstitialCanceled) {
				interstitial.show();
				onInterstitialAdShownListener.onAdShown(interstitial);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			String msg = "onAdFailedToLoad (" + errorCode + "). Interstitial: " + isInterstitial;
			Log.d(Constants.Logging.AdsTag, msg);
			if (ADS_DEBUG_MODE) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			// Interstitial failures are only logged and toasted.
			if (!isInterstitial) {
				bannerViewManager.handleError(errorCode);
			}
		}

		@Override
		public void onAdLeftApplication() {
			Log.d(Constants.Logging.AdsTag, "onAdLeftApplication. Interstitial: " + isInterstitial);
			if (ADS_DEBUG_MODE)
				Toast.makeText(context, "onAdLeftApplication. Interstitial: " + isInterstitial, Toast.LENGTH_SHORT)
						.show();
		}

		@Override
		public void onAdOpened() {
			Log.d(Constants.Logging.AdsTag, "onAdOpened. Interstitial: " + isInterstitial);
			if (ADS_DEBUG_MODE)
				Toast.makeText(context, "onAdOpened. Interstitial: " + isInterstitial, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAdClosed() {
			Log.d(Constants.Logging.AdsTag, "onLeaveApplication. Interstitial: " + isInterstitial);
			if (ADS_DEBUG_MODE)
				Toast.makeText(context, "onLeaveApplication. Interstitial: " + isInterstitial, Toast.LENGTH_SHORT)
						.show();
		}
	}

	public void cancelInterstitial() {
		// One-way: nothing in this class resets it.
		interstitialCanceled = true;
	}

	/**
	 * Lets the host place the banner view and react when it fails to load.
	 */
	public static interface BannerViewManager {
		void handleError(int errorCode);

		void injectBanner(AdView bannerAdView);

	}

	public static interface OnInterstitialAdShownListener {
		void onAdShown(InterstitialAd interstitial);
	}
}
