/*
 * Robolectric test of AdManager's lifecycle. A new manager starts in AdMob mode and holds no
 * interstitial once pending main-thread work has run. Loading in that mode makes no StartApp
 * callback, and after release neither network is selected.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import translator.util.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Test
    public void withNoFillNoInterstitialIsKeptAndReleaseDropsTheNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = new AdManager(activity);
        assertTrue(ads.isAdmob());
        // Idling the main looper runs posted work first, so the null check sees the state after
        // any pending load has settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ads.interstitialAd);

        // A one-element array acts as a counter that the anonymous listener can change, since a
        // captured local must be effectively final.
        int[] failures = {0};
        ads.loadAd(new FullScreenContentCallback() {}, new AdEventListener() {
            @Override public void onReceiveAd(Ad ad) {}
            @Override public void onFailedToReceiveAd(Ad ad) { failures[0]++; }
        });
        // AdMob mode creates no StartApp ad, so nothing is loaded from it either
        assertEquals(0, failures[0]);

        ads.release();
        // release must leave neither AdMob nor StartApp selected.
        assertTrue(!ads.isAdmob() && !ads.isStartApp());
    }
}
