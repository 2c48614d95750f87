/*
 * Shows or hides the settings screen's banner ad and moves the scrolling content to match. After a
 * failure the scroll view loses its rule to sit above the banner; after a load it is placed above
 * the banner again.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.SettingActivity;
import com.startapp.sdk.ads.banner.BannerListener;

public final class SettingBannerListener implements BannerListener {
    public final SettingActivity activity;

    public SettingBannerListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onImpression(View view) {
        // do nothing
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams svLp = (RelativeLayout.LayoutParams) activity.contentScrollView.getLayoutParams();
        svLp.removeRule(RelativeLayout.ABOVE);
    }

    @Override
    public final void onReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
        // The params object is edited in place.
        RelativeLayout.LayoutParams svLp = (RelativeLayout.LayoutParams) activity.contentScrollView.getLayoutParams();
        svLp.removeRule(RelativeLayout.ABOVE);
        // The content's bottom now ends where the banner view begins.
        svLp.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
    }

    @Override
    public final void onClick(View view) {
        // Do nothing
    }
}
