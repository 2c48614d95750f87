/*
 * Chooses an ad network from the ads_network string resource and prepares ads for one activity.
 * For AdMob, the constructor starts the shared ads SDK initialization, which runs at most once
 * across callers. It then builds a default request and loads an interstitial whose unit id comes
 * from a resource. Any other value initializes StartApp instead. loadAd and showAd branch on the
 * same network check, and release drops all references.
 */
package translator.util;

import android.app.Activity;
import android.os.RemoteException;

import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public final class AdManager {
    public Activity activity;
    /**
     * Set by AdLoadListener once the interstitial has loaded; read by loadAd, showAd and release.
     */
    public InterstitialAd interstitialAd;
    /** The content callback that the latest loadAd attached to the interstitial. */
    public FullScreenContentCallback fullScreenCallback;
    public StartAppAd startAppAd;
    public AdRequest adRequest;

    public AdManager(Activity activity) {
        this.activity = activity;

        // Only ADMOB, in any letter case, takes this branch; every other value, including an
        // unknown one, goes to StartApp.
        if (isAdmob()) {
            // Initialize google mobile ads sdk
            MobileAds.initialize(this.activity, new InitializationListener());

            // Initialize admob ad request
            AdRequest.Builder builder = new AdRequest.Builder();

            // The request carries only the builder's defaults and is reused for the interstitial
            // load below.
            adRequest = builder.build();

            // Load interstitial ad
            if (!TextUtils.isEmpty(this.activity.getString(R.string.interstitial_full_screen)))
                InterstitialAd.load(this.activity, this.activity.getString(R.string.interstitial_full_screen),
                        adRequest, new AdLoadListener(this));
        } else {
            StartAppSDK.init(this.activity, activity.getString(R.string.startapp_app_id), false);

            startAppAd = new StartAppAd(this.activity);

            // Test ads are turned on only when ads_test_mode reads true in any letter case; any
            // other value leaves the SDK default.
            boolean isTestAdEnabled = !TextUtils.isEmpty(this.activity.getString(R.string.ads_test_mode)) &&
                    this.activity.getString(R.string.ads_test_mode).toLowerCase().contentEquals("true") ? true : false;

            if (isTestAdEnabled) {
                StartAppSDK.setTestAdsEnabled(true);
            }
        }
    }

    /**
     * Detaches the interstitial's content callback before dropping it. Because activity becomes
     * null, isAdmob and isStartApp return false afterwards.
     */
    public void release() {
        activity = null;
        if (null != interstitialAd)
            interstitialAd.setFullScreenContentCallback(null);

        interstitialAd = null;
        startAppAd = null;
        adRequest = null;
    }

    public boolean isAdmob() {
        // Upper-casing makes the match case-insensitive, so admob and AdMob also count.
        return (null != activity) && !TextUtils.isEmpty(activity.getString(R.string.ads_network)) &&
                activity.getString(R.string.ads_network).toUpperCase().contentEquals("ADMOB");
    }

    public boolean isStartApp() {
        return (null != activity) && !TextUtils.isEmpty(activity.getString(R.string.ads_network)) &&
                activity.getString(R.string.ads_network).toUpperCase().contentEquals("STARTAPP");
    }

    /**
     * In AdMob mode with an interstitial present, only the callback is attached and no new load
     * starts. Otherwise a StartApp ad is loaded if one exists; in AdMob mode the constructor never
     * creates startAppAd, so nothing happens.
     */
    public void loadAd(FullScreenContentCallback AdLoadCallback, AdEventListener adEventListener) {
        fullScreenCallback = AdLoadCallback;
        if (isAdmob()) {
            if (null != interstitialAd) {
                interstitialAd.setFullScreenContentCallback(AdLoadCallback);
                return;
            }
        }

        if (null != startAppAd)
            startAppAd.loadAd(adEventListener);

    }

    public void showAd(AdDisplayListener adDisplayListener) {
        if (isAdmob()) {
            if (null != interstitialAd)
                interstitialAd.show(activity);
        } else {
            // A null listener selects the showAd overload that takes none.
            if (null == adDisplayListener)
                startAppAd.showAd();
            else
                startAppAd.showAd(adDisplayListener);
        }
    }

    /** Nothing waits on the ads SDK's start-up. */
    public static final class InitializationListener implements OnInitializationCompleteListener {
        @Override
        public void onInitializationComplete(InitializationStatus status) {
        }
    }

    /** Keeps the loaded interstitial for showAd. */
    public static final class AdLoadListener extends InterstitialAdLoadCallback {
        public final AdManager adManager;

        public AdLoadListener(AdManager adManager) {
            this.adManager = adManager;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            adManager.interstitialAd = ad;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            adManager.interstitialAd = null;
        }
    }
}
