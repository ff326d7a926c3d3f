/*
 * Builds AdMob network extras that set banner color slots as six-digit hex strings without a
 * leading #; AdViewManager attaches them to every ad request it builds.
 */
package com.jalvaren.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class BannerAdConfigurationProvider {

	public AdMobExtras createAdColorConfiguration() {
		Bundle colors = new Bundle();
		colors.putString("color_bg", "EEBB33"); // Orange
		colors.putString("color_bg_top", "000000"); // Black
		colors.putString("color_border", "FFCC33"); // Anxious Orange
		colors.putString("color_link", "000080"); // Blue
		colors.putString("color_text", "888888"); // GRAY
		colors.putString("color_url", "008000"); // Green.
		return new AdMobExtras(colors);
	}

}
