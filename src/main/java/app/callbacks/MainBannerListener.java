/*
 * Rearranges the main screen around the startapp banner. When an ad arrives and the new-feature
 * card is shown and held, the card goes above the banner and the content goes above the card.
 * Otherwise, the content goes straight above the banner. On failure, either the card returns to
 * the parent bottom with the content still above it, or the content itself is pinned to the parent
 * bottom. Clicks and impressions are ignored.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.MainActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class MainBannerListener implements BannerListener {
    public final MainActivity activity;

    public MainBannerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(View banner) {
        // The SDK's showBanner and the view's VISIBLE are both applied. On failure, hideBanner and
        // GONE are paired the same way.
        activity.startAppBanner.showBanner();
        activity.startAppBanner.setVisibility(View.VISIBLE);
        // To avoid banner ad overlapping
        if (activity.featureSettings.isNewFeatureShown() && activity.newFeatureView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    activity.newFeatureView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    activity.contentLayout.getLayoutParams();
            // Content is re-anchored to the card, so the stack reads content, card, banner from
            // top to bottom.
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ABOVE, R.id.cv_new_feature);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    activity.contentLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            // ALIGN_PARENT_BOTTOM is removed too, because the failure branch below sets it.
            // Leaving it would keep the content tied to the bottom edge while it is also anchored
            // above the banner.
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        }
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        activity.startAppBanner.hideBanner();
        activity.startAppBanner.setVisibility(View.GONE);
        // To avoid banner ad overlapping
        if (activity.featureSettings.isNewFeatureShown() && activity.newFeatureView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    activity.newFeatureView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    activity.contentLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            // The content sits above the card in both outcomes. Only the card's own anchor
            // changes.
            params.addRule(RelativeLayout.ABOVE, R.id.cv_new_feature);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    activity.contentLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);
            // With no ABOVE rule, the content now reaches the parent's bottom edge and takes the
            // space the banner freed.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onImpression(View arg0) {

    }
}
