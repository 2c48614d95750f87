/*
 * Arranges the test screen around the banner ad. On failure the banner is hidden, the finish bar
 * drops its rule to sit above it, and the next button is pinned to the bottom of its parent. On
 * success the banner is shown and both views are placed above it. The next button is made visible
 * in both cases.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.TestActivity;
import com.startapp.sdk.ads.banner.BannerListener;

public final class TestBannerListener implements BannerListener {
    public final TestActivity activity;

    public TestBannerListener(TestActivity testActivity) {
        this.activity = testActivity;
    }

    @Override
    public final void onImpression(View view) {
        // do nothing
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        flLp.removeRule(RelativeLayout.ABOVE);
        RelativeLayout.LayoutParams nbLp = (RelativeLayout.LayoutParams) activity.nextButton.getLayoutParams();
        nbLp.removeRule(RelativeLayout.ABOVE);
        // RelativeLayout treats any nonzero value for this boolean rule as true, so the id only
        // switches the rule on.
        nbLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_test);
        activity.startAppBanner.setVisibility(View.GONE);
        activity.nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams nbLp = (RelativeLayout.LayoutParams) activity.nextButton.getLayoutParams();
        nbLp.removeRule(RelativeLayout.ABOVE);
        // The parent-bottom rule is removed because RelativeLayout applies it after ABOVE. Left in
        // place, it would keep the button's bottom at the parent's edge, over the banner.
        nbLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nbLp.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        flLp.removeRule(RelativeLayout.ABOVE);
        flLp.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        activity.nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View view) {
        // Do nothing
    }
}
