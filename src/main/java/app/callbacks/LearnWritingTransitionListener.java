/*
 * Handles the Google Mobile Ads view on the writing screen with the same layout changes that the
 * StartApp banner listener makes for its own view. A loaded ad becomes visible, with
 * gameContentLayout placed above R.id.adView. A failed load hides the ad and removes the content's
 * ABOVE rule, so the content is no longer positioned relative to the ad.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.LearnWritingActivity;
import com.ixlatra.malayalambengalitranslator.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class LearnWritingTransitionListener extends AdListener {
    public final LearnWritingActivity activity;

    public LearnWritingTransitionListener(LearnWritingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError transition) {
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.gameContentLayout.getLayoutParams();
        contentParams.removeRule(RelativeLayout.ABOVE);
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        // The ABOVE rule is cleared and then set to the ad view's id, so the content is never left
        // pointing at another sibling.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.gameContentLayout.getLayoutParams();
        contentParams.removeRule(RelativeLayout.ABOVE);
        contentParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        activity.adView.setVisibility(View.VISIBLE);
    }
}
