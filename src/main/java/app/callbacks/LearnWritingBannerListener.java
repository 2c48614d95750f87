/*
 * Handles the StartApp banner on the writing screen so that the content layout sits above the
 * banner only while the banner is shown. When an ad arrives, the content is anchored above
 * startappAdView and the banner is made visible. When it fails, that anchor is dropped and the
 * banner is removed from the layout. Impressions and clicks are ignored.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.LearnWritingActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class LearnWritingBannerListener implements BannerListener {
    public final LearnWritingActivity activity;

    public LearnWritingBannerListener(LearnWritingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(View banner) {
        // The cast holds only while gameContentLayout is a child of a RelativeLayout.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.gameContentLayout.getLayoutParams();
        contentParams.removeRule(RelativeLayout.ABOVE);
        contentParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);
        activity.startAppBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.gameContentLayout.getLayoutParams();
        contentParams.removeRule(RelativeLayout.ABOVE);
        // GONE rather than INVISIBLE, so the banner takes no space once the content is no longer
        // held above it.
        activity.startAppBanner.setVisibility(View.GONE);
    }

    @Override
    public void onImpression(View banner) {
    }

    @Override
    public void onClick(View banner) {
    }
}
