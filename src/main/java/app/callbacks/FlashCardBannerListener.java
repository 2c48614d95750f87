/*
 * Shows the flash card screen's startapp banner when an ad arrives. When no ad arrives, it sets
 * the banner to GONE so the banner takes no space. Clicks and impressions are ignored.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.FlashCardActivity;
import com.startapp.sdk.ads.banner.BannerListener;

public final class FlashCardBannerListener implements BannerListener {
    public final FlashCardActivity activity;

    public FlashCardBannerListener(FlashCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(View banner) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        activity.startAppBanner.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onImpression(View arg0) {

    }
}
