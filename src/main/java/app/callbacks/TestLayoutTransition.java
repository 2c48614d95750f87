/*
 * Arranges the test screen around the banner ad. If loading fails, the ad is hidden, the finish
 * bar drops its rule to sit above it, and the next button is pinned to the bottom of its parent.
 * If the ad loads, it is shown and both views are placed above it. The next button ends up visible
 * either way.
 */
package app.callbacks;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdListener;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.TestActivity;

public final class TestLayoutTransition extends AdListener {

    public final TestActivity activity;

    public TestLayoutTransition(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError transition) {
        activity.nextButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        flLp.removeRule(RelativeLayout.ABOVE);
        RelativeLayout.LayoutParams nbLp = (RelativeLayout.LayoutParams) activity.nextButton.getLayoutParams();
        nbLp.removeRule(RelativeLayout.ABOVE);
        // Any nonzero value turns this boolean rule on; the id serves only as that value.
        nbLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_test);
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        activity.nextButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        flLp.removeRule(RelativeLayout.ABOVE);
        flLp.addRule(RelativeLayout.ABOVE, R.id.adView);
        RelativeLayout.LayoutParams nbLp = (RelativeLayout.LayoutParams) activity.nextButton.getLayoutParams();
        nbLp.removeRule(RelativeLayout.ABOVE);
        // The parent-bottom rule has to go: RelativeLayout applies it after ABOVE, so it would
        // otherwise hold the button at the parent's bottom edge over the ad.
        nbLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nbLp.addRule(RelativeLayout.ABOVE, R.id.adView);
    }
}
