/*
 * Handles the StartApp banner on the learning screen so that two siblings, the content scroll view
 * and the finish bar, stay above the banner only while it is shown. When an ad arrives, the banner
 * is made visible and each sibling gets an ABOVE rule pointing at it. When it fails, both siblings
 * lose their ABOVE rule and the banner is set to GONE. Impressions and clicks are ignored.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.LearningActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class LearningBannerListener implements BannerListener {
    public final LearningActivity activity;

    public LearningBannerListener(LearningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(View banner) {
        activity.startAppAdView.setVisibility(View.VISIBLE);

        // Both casts require contentScroll and finishLayout to be children of a RelativeLayout.
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) activity.contentScroll.getLayoutParams();
        contentLayoutParams.removeRule(RelativeLayout.ABOVE);
        contentLayoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);

        // The finish bar needs its own rule, because editing the scroll view's params does not
        // move it.
        RelativeLayout.LayoutParams finishLayoutParams = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        finishLayoutParams.removeRule(RelativeLayout.ABOVE);
        finishLayoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) activity.contentScroll.getLayoutParams();
        contentLayoutParams.removeRule(RelativeLayout.ABOVE);

        RelativeLayout.LayoutParams finishLayoutParams = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        // Both rules are removed before the banner disappears, so no sibling is left anchored to a
        // view that takes no space.
        finishLayoutParams.removeRule(RelativeLayout.ABOVE);

        activity.startAppAdView.setVisibility(View.GONE);
    }

    @Override
    public void onImpression(View banner) {
    }

    @Override
    public void onClick(View banner) {
    }
}
