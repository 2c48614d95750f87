/*
 * Rearranges the lesson screen when its banner ad loads or fails. On failure the scrolling content
 * and the finish bar both lose their rule to sit above the ad, and the ad is hidden. On load the
 * ad is shown and both views are placed above it again. Each handler sets the full state for its
 * case, so either one may follow the other.
 */
package app.callbacks;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdListener;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.LearningActivity;
import com.ixlatra.malayalambengalitranslator.R;

public final class LearningLayoutTransition extends AdListener {

    public final LearningActivity activity;

    public LearningLayoutTransition(LearningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError transition) {
        // The layout params are edited in place; the views keep the same params objects.
        RelativeLayout.LayoutParams svLp = (RelativeLayout.LayoutParams) activity.contentScroll.getLayoutParams();
        svLp.removeRule(RelativeLayout.ABOVE);
        RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        flLp.removeRule(RelativeLayout.ABOVE);
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams svLp = (RelativeLayout.LayoutParams) activity.contentScroll.getLayoutParams();
        svLp.removeRule(RelativeLayout.ABOVE);
        svLp.addRule(RelativeLayout.ABOVE, R.id.adView);
        RelativeLayout.LayoutParams flLp = (RelativeLayout.LayoutParams) activity.finishLayout.getLayoutParams();
        flLp.removeRule(RelativeLayout.ABOVE);
        flLp.addRule(RelativeLayout.ABOVE, R.id.adView);
    }
}
