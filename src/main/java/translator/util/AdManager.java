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

import androidx.activity.l_2;
import androidx.activity.result.c_2;

import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import adsclient.AdsClientRegistry;
import adsclient.AdsSettingsManager;
import adsclient.InitCompleteCallback;
import adsclient.InitOnBackgroundTask;
import adsclient.InitOnExecutorTask;

import adsinternal.AdExecutors;
import adsinternal.AdLogger;
import adsinternal.AdapterCreator;
import adsinternal.FeatureFlag;
import adsinternal.FeatureFlags;
import adsinternal.InitFlags;

import adsinterstitial.InterstitialUnit;

import adsrequest.AdRequestSpec;

public final class AdManager {
    public Activity activity;
    /**
     * Read by loadAd, showAd and release; nothing in this class assigns it, so it stays null until
     * set from outside.
     */
    public InterstitialUnit interstitialAd;
    public StartAppAd startAppAd;
    public AdRequestSpec adRequest;

    public AdManager(Activity activity) {
        this.activity = activity;

        // Only ADMOB, in any letter case, takes this branch; every other value, including an
        // unknown one, goes to StartApp.
        if (isAdmob()) {
            // Initialize google mobile ads sdk
            Activity initContext = this.activity;
            InitializationListener initListener = new InitializationListener();
            AdsSettingsManager settingsManager = AdsSettingsManager.getInstance();
            initialization:
            {
                // Under initLock, a later caller never starts initialization again: while one is
                // running, its listener is queued, and once initialization is done,
                // reportInitialized is called instead. The first caller sets initializing and
                // queues its listener before leaving the lock, so the slower work below runs
                // outside initLock.
                synchronized (settingsManager.initLock) {
                    if (settingsManager.initializing) {
                        settingsManager.initListeners.add(initListener);
                        break initialization;
                    }
                    if (settingsManager.initialized) {
                        settingsManager.reportInitialized();
                        break initialization;
                    }
                    settingsManager.initializing = true;
                    settingsManager.initListeners.add(initListener);
                }
                if (initContext == null) {
                    throw new IllegalArgumentException("Context cannot be null.");
                }
                synchronized (settingsManager.settingLock) {
                    try {
                        // A RemoteException here is only logged; the feature flags and start-up
                        // below still run.
                        settingsManager.ensureClient(initContext);
                        settingsManager.client.registerInitCallback(new InitCompleteCallback(settingsManager));
                        settingsManager.client.setAdapterCreator(new AdapterCreator());
                    } catch (RemoteException e) {
                        AdLogger.error("MobileAdsSettingManager initialization failed", e);
                    }
                    FeatureFlags.initialize(initContext);
                    // Pick the thread the initialization runs on
                    threadChoice:
                    {
                        // The background thread needs both initOnBackground and
                        // backgroundInitEnabled. initOnExecutor with backgroundInitEnabled uses
                        // the secondary executor. Every other case initializes synchronously on
                        // the calling thread.
                        if ((Boolean) InitFlags.initOnBackground.getValue()) {
                            FeatureFlag flag = FeatureFlags.backgroundInitEnabled;
                            if ((Boolean) AdsClientRegistry.instance.flags.get(flag)) {
                                AdLogger.debug("Initializing on bg thread");
                                AdExecutors.background.execute(new InitOnBackgroundTask(settingsManager, initContext, initListener));
                                break threadChoice;
                            }
                        }
                        if ((Boolean) InitFlags.initOnExecutor.getValue()) {
                            FeatureFlag flag = FeatureFlags.backgroundInitEnabled;
                            if ((Boolean) AdsClientRegistry.instance.flags.get(flag)) {
                                AdExecutors.secondary.execute(new InitOnExecutorTask(settingsManager, initContext, initListener));
                            } else {
                                AdLogger.debug("Initializing on calling thread");
                                settingsManager.startInitialization(initContext);
                            }
                        } else {
                            AdLogger.debug("Initializing on calling thread");
                            settingsManager.startInitialization(initContext);
                        }
                    }
                }
            }



            // Initialize admob ad request
            AdRequestSpec.Builder builder = new AdRequestSpec.Builder();

            // The request carries only the builder's defaults and is reused for the interstitial
            // load below.
            adRequest = new AdRequestSpec(builder);

            // Load interstitial ad
            if (!l_2.e(this.activity.getString(R.string.interstitial_full_screen)))
                InterstitialUnit.load(this.activity, this.activity.getString(R.string.interstitial_full_screen),
                        adRequest, new AdLoadListener(this));
        } else {
            StartAppSDK.init(this.activity, activity.getString(R.string.startapp_app_id), false);

            startAppAd = new StartAppAd(this.activity);

            // Test ads are turned on only when ads_test_mode reads true in any letter case; any
            // other value leaves the SDK default.
            boolean isTestAdEnabled = !l_2.e(this.activity.getString(R.string.ads_test_mode)) &&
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
            interstitialAd.setContentCallback(null);

        interstitialAd = null;
        startAppAd = null;
        adRequest = null;
    }

    public boolean isAdmob() {
        // Upper-casing makes the match case-insensitive, so admob and AdMob also count.
        return (null != activity) && !l_2.e(activity.getString(R.string.ads_network)) &&
                activity.getString(R.string.ads_network).toUpperCase().contentEquals("ADMOB");
    }

    public boolean isStartApp() {
        return (null != activity) && !l_2.e(activity.getString(R.string.ads_network)) &&
                activity.getString(R.string.ads_network).toUpperCase().contentEquals("STARTAPP");
    }

    /**
     * In AdMob mode with an interstitial present, only the callback is attached and no new load
     * starts. Otherwise a StartApp ad is loaded if one exists; in AdMob mode the constructor never
     * creates startAppAd, so nothing happens.
     */
    public void loadAd(c_2 AdLoadCallback, AdEventListener adEventListener) {
        if (isAdmob()) {
            if (null != interstitialAd) {
                interstitialAd.setContentCallback(AdLoadCallback);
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
}
