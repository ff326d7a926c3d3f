package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Play Services banner view (not served on Maven Central). A load answers
 * its listener later on the main thread; once loaded it shows a plain placeholder banner.
 */
public class AdView extends TextView {

	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Both setters are ignored, while the Play Services loadAd throws if the size or unit id is
	 * unset.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed || adListener == null) {
					return;
				}
				Integer error = AdRequest.getLoadError();
				if (error != null) {
					adListener.onAdFailedToLoad(error);
				} else {
					setText("Ad");
					setTextColor(Color.BLACK);
					setBackgroundColor(Color.LTGRAY);
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
