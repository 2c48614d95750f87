/*
 * Runs the action for a navigation-menu row, chosen by the row's adapter position, after a short
 * fade on the tapped view. Favorites (1), history (2) and settings (6) go through an interstitial
 * gate: the click is counted and, if an ad is due, listeners for both ad networks are built so
 * that each outcome opens the screen through MenuAdapter. Position 3 starts
 * CBTranslatorWatcherService once overlay permission is held. Positions 4, 5 and 12 open their
 * screens directly, and 8 to 10 share the app or open the store.
 */
package app.callbacks;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.ixlatra.malayalambengalitranslator.CBTranslatorWatcherService;
import com.ixlatra.malayalambengalitranslator.FlashCardActivity;
import com.ixlatra.malayalambengalitranslator.PrivatePolicyActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public final class MenuItemClickListener implements View.OnClickListener {
    /**
     * The shared adapter supplies the weak activity reference, both ad helpers and the launch
     * methods.
     */
    public final MenuAdapter adapter;
    public final Context context;
    /**
     * The row's adapter position, used as the action code; the header at 0 never gets this
     * listener.
     */
    public final int itemType;

    public MenuItemClickListener(MenuAdapter adapter, Context context, int itemType) {
        this.adapter = adapter;
        this.context = context;
        this.itemType = itemType;
    }

    @Override
    public void onClick(View v) {
        Animation menuAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_short_for_text);
        // The fade plays on every tap, including divider rows and positions that have no case
        // below.
        v.startAnimation(menuAnim);

        // Cases follow MenuAdapter positions, so 1 is the first title row; 7, 11 and any position
        // without a case fall through with no action.
        switch (itemType) {
            case 1:
                // The tap is counted before the check, so shouldShowAd already includes it.
                adapter.adsHelper.countClick();
                if (adapter.adsHelper.shouldShowAd()) {
                    // Google Mobile Ads outcomes: if the ad fails to show, favorites opens at
                    // once; if it is dismissed, the counter is reset and then favorites opens.
                    FullScreenContentCallback callback = new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MenuAdapter.launchFavorite(adapter);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adapter.adsHelper.resetAdCounter();
                            MenuAdapter.launchFavorite(adapter);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Once the ad is on screen, the helper drops this ad and its callback,
                            // so they are not kept for a later tap.
                            adapter.interstitialHelper.interstitialAd = null;
                            adapter.interstitialHelper.fullScreenCallback = null;
                        }
                    };
                    // Stored on the adapter and passed to loadAd. The show call inside reads
                    // adapter.adDisplayListener when it runs, and the next statement sets that
                    // field before loadAd starts.
                    adapter.adEventListener = new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad arg0) {
                            // StartApp shows its ad only once it has loaded.
                            adapter.interstitialHelper.showAd(adapter.adDisplayListener);
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad arg0) {
                            // A failed StartApp load still opens favorites, so the tap is not
                            // lost.
                            MenuAdapter.launchFavorite(adapter);
                        }
                    };
                    // Assigned before loadAd, so a StartApp receive callback always finds a
                    // display listener to hand to showAd.
                    adapter.adDisplayListener = new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            // Only a hidden or dismissed ad resets the counter; a failed or
                            // undisplayed ad opens the screen and leaves the count as it was.
                            adapter.adsHelper.resetAdCounter();
                            MenuAdapter.launchFavorite(adapter);
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            MenuAdapter.launchFavorite(adapter);
                        }
                    };
                    adapter.interstitialHelper.loadAd(callback, adapter.adEventListener);
                    // If isAdmob() is true and interstitialAd is null, the screen opens at once;
                    // if isAdmob() is true and an ad is present, it is shown; if isAdmob() is
                    // false, nothing happens here and adEventListener carries the flow.
                    if (adapter.interstitialHelper.isAdmob() &&
                            adapter.interstitialHelper.interstitialAd == null) {
                        MenuAdapter.launchFavorite(adapter);
                    } else if (adapter.interstitialHelper.isAdmob()) {
                        adapter.interstitialHelper.showAd(adapter.adDisplayListener);
                    }
                } else {
                    // No ad is due, so favorites opens directly.
                    MenuAdapter.launchFavorite(adapter);
                }
                break;

            case 2:
                // History uses the favorites flow step for step, with launchHistory as the
                // destination of every outcome.
                adapter.adsHelper.countClick();
                if (adapter.adsHelper.shouldShowAd()) {
                    // If the ad fails to show, history opens at once; if it is dismissed, the
                    // counter is reset first.
                    FullScreenContentCallback historyCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MenuAdapter.launchHistory(adapter);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adapter.adsHelper.resetAdCounter();
                            MenuAdapter.launchHistory(adapter);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The shown ad is released from the helper, just as in the favorites
                            // branch.
                            adapter.interstitialHelper.interstitialAd = null;
                            adapter.interstitialHelper.fullScreenCallback = null;
                        }
                    };
                    // This replaces whatever listener an earlier tap left on the adapter, so only
                    // history is opened from this load.
                    adapter.adEventListener = new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad arg0) {
                            // StartApp shows its ad only once it has loaded.
                            adapter.interstitialHelper.showAd(adapter.adDisplayListener);
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad arg0) {
                            MenuAdapter.launchHistory(adapter);
                        }
                    };
                    // Set before loadAd, so a StartApp receive callback hands this listener to
                    // showAd.
                    adapter.adDisplayListener = new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            adapter.adsHelper.resetAdCounter();
                            MenuAdapter.launchHistory(adapter);
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            MenuAdapter.launchHistory(adapter);
                        }
                    };
                    adapter.interstitialHelper.loadAd(historyCallback, adapter.adEventListener);
                    // The same three-way choice as for favorites: open now, show the AdMob ad, or
                    // wait for the StartApp callbacks.
                    if (adapter.interstitialHelper.isAdmob() &&
                            adapter.interstitialHelper.interstitialAd == null) {
                        MenuAdapter.launchHistory(adapter);
                    } else if (adapter.interstitialHelper.isAdmob()) {
                        adapter.interstitialHelper.showAd(adapter.adDisplayListener);
                    }
                } else {
                    MenuAdapter.launchHistory(adapter);
                }
                break;

            case 3:
                // Overlay permission is a runtime setting only from API 23; below that, the
                // service starts without the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        // Opens the system overlay-permission screen for this package. The
                        // activity gets the result under request code 2084, and this tap ends
                        // without starting the service.
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(intent, 2084);
                        return;
                    }
                }

                // The strong local keeps the activity reachable for the rest of this case; if it
                // has already been collected, the tap does nothing more.
                Context serviceContext = adapter.activityRef.get();
                if (serviceContext == null) return;

                boolean isServiceRunning = false;
                Context activityContext = adapter.activityRef.get();

                if (activityContext != null) {
                    ActivityManager manager = (ActivityManager) activityContext.getSystemService(Context.ACTIVITY_SERVICE);
                    // Matches running services by class name, so an already running watcher is not
                    // started again; from API 26 this list holds only the app's own services,
                    // which still covers this one.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (CBTranslatorWatcherService.class.getName().equals(service.service.getClassName())) {
                            isServiceRunning = true;
                            break;
                        }
                    }
                }

                if (!isServiceRunning) {
                    Intent serviceIntent = new Intent(serviceContext, CBTranslatorWatcherService.class);
                    // Before API 26 a plain startService is allowed; from 26 on,
                    // ContextCompat.startForegroundService is used, which obliges the service to
                    // call startForeground after it starts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        serviceContext.startService(serviceIntent);
                    } else {
                        ContextCompat.startForegroundService(serviceContext, serviceIntent);
                    }
                }
                break;

            case 4:
                // Flash cards, and lessons in case 5, open without counting the click or checking
                // for an ad.
                Intent flashCardIntent = new Intent(context, FlashCardActivity.class);
                flashCardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(flashCardIntent);
                break;

            case 5:
                Intent lessonIntent = new Intent(context, YourLessonsActivity.class);
                lessonIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(lessonIntent);
                break;

            case 6:
                // Settings goes through the same counted, ad-gated flow as favorites and history,
                // ending in launchSettings.
                adapter.adsHelper.countClick();
                if (adapter.adsHelper.shouldShowAd()) {
                    // If the ad fails to show, settings opens at once; if it is dismissed, the
                    // counter is reset and then settings opens.
                    FullScreenContentCallback settingsCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MenuAdapter.launchSettings(adapter);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adapter.adsHelper.resetAdCounter();
                            MenuAdapter.launchSettings(adapter);
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            adapter.interstitialHelper.interstitialAd = null;
                            adapter.interstitialHelper.fullScreenCallback = null;
                        }
                    };
                    // This overwrites the adapter's listener from any earlier tap; when a StartApp
                    // ad arrives it is shown, and if the load fails settings opens.
                    adapter.adEventListener = new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad arg0) {
                            // StartApp shows its ad only once it has loaded.
                            adapter.interstitialHelper.showAd(adapter.adDisplayListener);
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad arg0) {
                            MenuAdapter.launchSettings(adapter);
                        }
                    };
                    // If the ad is hidden, the counter is reset before settings opens; if it is
                    // not displayed, settings opens without a reset.
                    adapter.adDisplayListener = new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            adapter.adsHelper.resetAdCounter();
                            MenuAdapter.launchSettings(adapter);
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            MenuAdapter.launchSettings(adapter);
                        }
                    };
                    adapter.interstitialHelper.loadAd(settingsCallback, adapter.adEventListener);
                    // If isAdmob() is false, nothing happens here and the StartApp listeners above
                    // finish the navigation.
                    if (adapter.interstitialHelper.isAdmob() &&
                            adapter.interstitialHelper.interstitialAd == null) {
                        MenuAdapter.launchSettings(adapter);
                    } else if (adapter.interstitialHelper.isAdmob()) {
                        adapter.interstitialHelper.showAd(adapter.adDisplayListener);
                    }
                } else {
                    MenuAdapter.launchSettings(adapter);
                }
                break;

            case 8:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                    // The message is a blank line, the intro string, a blank line, and then the
                    // store listing address built from this package name.
                    String shareMessage = "\n" + context.getResources().getString(R.string.share_app_intro) + "\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // The chooser title is fixed text, not a resource; any exception while
                    // building or starting the share is caught and the tap ends there.
                    context.startActivity(Intent.createChooser(shareIntent, "Choose one"));
                } catch (Exception e) {
                }
                break;

            case 9:
                try {
                    // The market: scheme targets an installed store app; if none handles it,
                    // ActivityNotFoundException falls back to the same listing over http.
                    Uri playStoreUri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                    context.startActivity(playStoreIntent);
                } catch (ActivityNotFoundException e) {
                    Uri webUri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                    context.startActivity(webIntent);
                }
                break;

            case 10:
                try {
                    // Lists the publisher's apps from the developer_id resource, encoded so that
                    // spaces or symbols survive in the query, with the same http fallback as the
                    // rating action.
                    Uri moreAppsUri = Uri.parse("market://search?q=pub:" + Uri.encode(context.getResources().getString(R.string.developer_id)));
                    Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, moreAppsUri);
                    context.startActivity(moreAppsIntent);
                } catch (ActivityNotFoundException e) {
                    Uri webUri = Uri.parse("http://play.google.com/store/search?q=pub:" + Uri.encode(context.getResources().getString(R.string.developer_id)));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                    context.startActivity(webIntent);
                }
                break;

            case 12:
                // The privacy policy screen opens with no click counting or ad check.
                Intent policyIntent = new Intent(context, PrivatePolicyActivity.class);
                policyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(policyIntent);
                break;
        }
    }
}
