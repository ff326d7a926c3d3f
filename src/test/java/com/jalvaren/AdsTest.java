/*
 * Checks the three ad paths: the banner placed in the home and search screens, the interstitial
 * loaded through AdViewManager, and the house ad that the delegate fetches from the backend and
 * AdView shows. AdRequest.setLoadError makes later banner loads fail, and the After method clears
 * it so the next test loads normally. Load results and callbacks are delivered on the main looper,
 * so each check idles it first.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalvaren.ads.AdViewManager;
import com.jalvaren.model.Ad;
import com.jalvaren.view.AdView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The banner and interstitial through the ad stand-in, and the house ad from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void loadsSucceedAgain() {
        AdRequest.setLoadError(null);
    }

    @Test
    public void homeAndSearchScreensShowTheBannerAndHideItWhenTheLoadFails() {
        Activity home = AppRunner.launch();
        FrameLayout placeholder = home.findViewById(R.id.ad_banner_placeholder);
        // The banner's load result is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("Ad", ((TextView) placeholder.getChildAt(0)).getText().toString());

        // From here on loads fail, so the search screen's banner must end up hidden.
        AdRequest.setLoadError(3);
        ((ListView) home.findViewById(R.id.listView_cities)).performItemClick(null, 0, 0);
        Activity search = AppRunner.next(home);
        FrameLayout searchPlaceholder = search.findViewById(R.id.ad_banner_placeholder);
        // The banner view is added before the failed load is reported; only once the looper runs
        // does the placeholder turn GONE.
        assertTrue(searchPlaceholder.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, searchPlaceholder.getVisibility());
    }

    @Test
    public void interstitialShowsOnceLoadedUnlessCancelled() {
        Activity home = AppRunner.launch();
        AtomicReference<InterstitialAd> shown = new AtomicReference<>();
        // The callback receives the interstitial once its load completes on the main looper.
        new AdViewManager(home, R.string.id_admob_main).initializeInterstitialRequest(shown::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown.get());

        shown.set(null);
        AdViewManager cancelled = new AdViewManager(home, R.string.id_admob_main);
        cancelled.initializeInterstitialRequest(shown::set);
        // Cancelling before the looper runs means the loaded interstitial is never handed to the
        // callback.
        cancelled.cancelInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown.get());
    }

    @Test
    public void houseAdShowsTheBackendsLinesAndOpensItsPage() {
        AppRunner.startBackend();
        Activity home = AppRunner.launch();
        AtomicReference<Ad> fetched = new AtomicReference<>();
        // getAd answers through the main looper after a background request, so waitFor keeps
        // running the looper until the ad arrives.
        AppRunner.delegate().getAd((success, ad) -> fetched.set(ad), home);
        AppRunner.waitFor(() -> fetched.get() != null);

        AdView view = new AdView(home);
        view.setAd(fetched.get());
        assertEquals("Share your cab with Jalvaren", ((TextView) view.findViewById(R.id.textView_adTopText)).getText().toString());
        assertEquals("Split the fare with riders going your way",
                ((TextView) view.findViewById(R.id.textView_adBottomText)).getText().toString());
        view.performClick();
        // A tap opens the ad's own url.
        assertEquals(fetched.get().getUrl(), shadowOf(home).getNextStartedActivity().getDataString());

        // fromJson leaves url null when the key is absent, so this tap must open the fixed page
        // instead.
        view.setAd(Ad.fromJson("{\"topLine\": \"a\", \"bottomLine\": \"b\"}"));
        view.performClick();
        Intent fallback = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals("http://www.taxipartner.example/mobile.html", fallback.getDataString());
    }
}
