/*
 * Fits the game screen's constraint layout to whether a banner ad arrived. On failure the banner
 * is hidden and the bottom anchors of the finish bar and the scrolling content are cleared. On
 * success the banner is shown and both bottoms are tied to the banner's top edge, so the content
 * ends where the banner begins.
 */
package app.callbacks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.malayalambengalitranslator.DragnDropGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

public final class DragnDropBannerListener implements BannerListener {
    public final DragnDropGameActivity activity;

    public DragnDropBannerListener(DragnDropGameActivity dragnDropGameActivity) {
        this.activity = dragnDropGameActivity;
    }

    @Override
    public final void onImpression(View view) {
        // do nothing
    }

    @Override
    public final void onFailedToReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.GONE);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the layout's current constraints, so applying the set changes only the
        // anchors touched below.
        constraintSet.clone(activity.gameLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(activity.gameLayout);
    }

    @Override
    public final void onReceiveAd(View view) {
        activity.startAppBanner.setVisibility(View.VISIBLE);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.gameLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        // Each bottom is cleared and then linked to the top of the banner view.
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        constraintSet.applyTo(activity.gameLayout);
    }

    @Override
    public final void onClick(View view) {
        // Do nothing
    }
}
