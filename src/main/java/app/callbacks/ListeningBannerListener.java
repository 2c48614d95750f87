/*
 * Moves the listening screen's game content above the startapp banner when an ad arrives, and
 * removes that anchor when none does. The banner's visibility is toggled to match each outcome.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.ListeningActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class ListeningBannerListener implements BannerListener {
    public final ListeningActivity activity;

    public ListeningBannerListener(ListeningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(View banner) {
        // To avoid banner ad overlapping
        RelativeLayout.LayoutParams videoViewLayoutParams =
                (RelativeLayout.LayoutParams) activity.gameContent.getLayoutParams();
        // The old ABOVE rule is removed first, so the content is anchored to exactly one view.
        videoViewLayoutParams.removeRule(RelativeLayout.ABOVE);
        videoViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.startappAdView);

        // The banner becomes visible only after the content has been re-anchored.
        activity.startAppBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        // To avoid banner ad overlapping
        RelativeLayout.LayoutParams videoViewLayoutParams =
                (RelativeLayout.LayoutParams) activity.gameContent.getLayoutParams();
        // With ABOVE removed and no rule added, the content is no longer anchored above any view.
        videoViewLayoutParams.removeRule(RelativeLayout.ABOVE);

        activity.startAppBanner.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onImpression(View arg0) {

    }
}
