package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.MemoryCardActivity;
import com.startapp.sdk.ads.banner.BannerListener;

/**
 * Shows the memory cards' StartApp banner when an ad arrives and hides it when none does.
 */
public final class StartAppBannerListener implements BannerListener {
    public final MemoryCardActivity activity;

    public StartAppBannerListener(MemoryCardActivity activity) {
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
    public void onImpression(View view) {
    }
}
