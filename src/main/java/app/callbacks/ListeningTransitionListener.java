/*
 * Does the same layout switch for the listening screen's AdMob banner. On load, the banner is
 * shown and the game content is placed above adView. On failure, the banner is hidden and the
 * content's ABOVE rule is removed.
 */
package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.malayalambengalitranslator.ListeningActivity;
import com.ixlatra.malayalambengalitranslator.R;

public final class ListeningTransitionListener extends AdListener {
    public final ListeningActivity activity;

    public ListeningTransitionListener(ListeningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams videoViewLayoutParams =
                (RelativeLayout.LayoutParams) activity.gameContent.getLayoutParams();
        // Clearing first leaves a single ABOVE rule, whichever view it pointed at before.
        videoViewLayoutParams.removeRule(RelativeLayout.ABOVE);
        videoViewLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.adView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams videoViewLayoutParams =
                (RelativeLayout.LayoutParams) activity.gameContent.getLayoutParams();
        // No replacement rule is added, so the content is no longer held above anything.
        videoViewLayoutParams.removeRule(RelativeLayout.ABOVE);
    }
}
