/*
 * Adjusts the main screen when its AdMob banner loads or fails. When the new-feature card is shown
 * and its view is held, only that card moves: above the ad container on load, and back to the
 * parent bottom on failure. Otherwise, the content layout goes above the ad container on load and
 * above the new-feature card on failure. Closing or opening the ad needs no action.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.malayalambengalitranslator.MainActivity;
import com.ixlatra.malayalambengalitranslator.R;

public final class MainAdListener extends AdListener {
    public final MainActivity activity;

    public MainAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        // Both checks must pass: the setting says whether the card is shown, and the null check
        // skips the card branch when no card view is held.
        if (activity.featureSettings.isNewFeatureShown() && activity.newFeatureView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    activity.newFeatureView.getLayoutParams();
            // ALIGN_PARENT_BOTTOM is removed first, so the card is not pinned to the bottom edge
            // while also anchored above the ad.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.ad_view_container);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    activity.contentLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ABOVE, R.id.ad_view_container);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.adView.setVisibility(View.GONE);
        if (activity.featureSettings.isNewFeatureShown() && activity.newFeatureView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    activity.newFeatureView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ABOVE);
            // addRule with only a verb sets ALIGN_PARENT_BOTTOM to true, putting the card back on
            // the bottom edge.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    activity.contentLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            // In this branch, the content is placed above cv_new_feature rather than above the ad
            // container.
            params.addRule(RelativeLayout.ABOVE, R.id.cv_new_feature);
        }
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdOpened() {

    }
}
