/*
 * Connects an AdViewManager to an activity's layout: the banner is placed into the frame with id
 * ad_banner_placeholder, and a load error hides that frame again. The activity's current content
 * must contain that view, or findViewById returns null.
 */
package com.jalvaren.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.jalvaren.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerUtils {

	public static void initializeBanner(AdViewManager adViewManager, final Activity activity) {
		AdViewManager.BannerViewManager bannerViewManager = new AdViewManager.BannerViewManager() {

			@Override
			public void injectBanner(AdView bannerAdView) {
				FrameLayout view = (FrameLayout) activity.findViewById(R.id.ad_banner_placeholder);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				// The banner fills the frame's width, takes its own height and is centered.
				params.gravity = Gravity.CENTER;
				view.setVisibility(View.VISIBLE);
				view.addView(bannerAdView, params);
			}

			@Override
			public void handleError(int errorCode) {
				activity.findViewById(R.id.ad_banner_placeholder).setVisibility(View.GONE);
			}
		};
		// SMART_BANNER lets the ad size follow the screen width.
		adViewManager.initializeBannerRequest(bannerViewManager, AdSize.SMART_BANNER);
	}

}
