/*
 * Fits the settings screen's scrolling content to the banner ad. When loading fails, the ad is
 * hidden and the content drops its rule to sit above the ad. When the ad loads, it is shown and
 * the rule points at it again.
 */
package app.callbacks;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdListener;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.SettingActivity;

public final class SettingLayoutTransition extends AdListener {

    public final SettingActivity activity;

    public SettingLayoutTransition(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError transition) {
        activity.adView.setVisibility(View.GONE);
        // The params object is edited in place.
        RelativeLayout.LayoutParams svLp = (RelativeLayout.LayoutParams) activity.contentScrollView.getLayoutParams();
        svLp.removeRule(RelativeLayout.ABOVE);
    }

    @Override
    public final void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams svLp = (RelativeLayout.LayoutParams) activity.contentScrollView.getLayoutParams();
        svLp.removeRule(RelativeLayout.ABOVE);
        svLp.addRule(RelativeLayout.ABOVE, R.id.adView);
    }
}
