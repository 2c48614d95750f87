/*
 * Builds the main screen's AdMob banner. It creates a new AdView, makes it the only child of the
 * ad container, picks a size from the available width and the screen height, then loads an ad. The
 * listener is attached after loadAd, and only when the activity has an ad manager.
 */
package app.callbacks;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixlatra.malayalambengalitranslator.MainActivity;
import com.ixlatra.malayalambengalitranslator.R;

public final class MainAdSetupTask implements Runnable {
    public final MainActivity activity;

    public MainAdSetupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Set up AdMob Banner view
        activity.adView = new AdView(activity);
        AdView adView = activity.adView;
        adView.setAdUnitId(activity.getString(R.string.banner_home_footer));
        // removeAllViews keeps repeated runs from stacking several banners in the container.
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(adView);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = activity.adContainer.getWidth();

        // getWidth is 0 until the container has been laid out, so the full screen width in pixels
        // is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Dividing by density gives dp. For example, 1080 px at density 2.625 gives 411 dp after
        // truncation.
        int adWidth = (int) (adWidthPixels / density);

        // Compute the banner size from the ad width and the screen height
        AdSize adSize = AdSize.INVALID;
        DisplayMetrics displayMetrics = null;
        int heightPixels;

        // The application context is preferred, with the activity as the fallback.
        Context context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        Resources resources = context.getResources();
        if (resources == null) {
            heightPixels = -1;
        } else {
            displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics == null || resources.getConfiguration() == null) {
                heightPixels = -1;
            } else {
                // Screen height in dp, rounded. For example, 2340 px / 2.625 = 891.4 gives 891.
                heightPixels = Math.round(displayMetrics.heightPixels / displayMetrics.density);
            }
        }
        // If the screen height cannot be read, the INVALID size is used.
        if (heightPixels == -1) {
            adSize = AdSize.INVALID;
        } else {
            // The cap is 15% of the screen height, but never more than 90 dp. For 891 dp, that is
            // min(90, 134) = 90.
            int maxHeight = Math.min(90, Math.round(heightPixels * 0.15f));
            int potentialHeight;
            // Width bands map to standard banner heights. Above 655 dp the 728x90 shape is scaled,
            // above 526 dp the 468x60 shape, and otherwise the 320x50 shape, with fixed values of
            // 81 and 68 in between. For 411 dp, the last branch gives round(411 / 320 * 50) = 64.
            if (adWidth > 655) {
                potentialHeight = Math.round((adWidth / 728.0f) * 90);
            } else if (adWidth > 632) {
                potentialHeight = 81;
            } else if (adWidth > 526) {
                potentialHeight = Math.round((adWidth / 468.0f) * 60);
            } else if (adWidth > 432) {
                potentialHeight = 68;
            } else {
                potentialHeight = Math.round((adWidth / 320.0f) * 50);
            }
            // The height is clamped to at least 50 dp and at most maxHeight. So 64 stays 64, and
            // the example screen gets a 411x64 size.
            potentialHeight = Math.max(Math.min(maxHeight, potentialHeight), 50);
            adSize = new AdSize(adWidth, potentialHeight);
        }

        // The size is set before loadAd, which needs it.
        activity.adView.setAdSize(adSize);

        if (activity.adManager != null) {
            // If adManager is null, the banner stays in the container with its size set, but no
            // request is made and no listener is attached.
            adView.loadAd(activity.adManager.adRequest);
            activity.adView.setAdListener(new MainAdListener(activity));
        }
    }
}
