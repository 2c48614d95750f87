/*
 * Reacts to StartApp banner results for the image matching game by showing or hiding the banner
 * and rewriting one constraint of gameLayout, so the scrolling content either ends at the banner's
 * top or loses its bottom anchor. Each change clones the layout's current constraints, edits one
 * and applies them back.
 */
package app.callbacks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.malayalambengalitranslator.ImageMatchingGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

/**
 * Shows the image matching game's StartApp banner when an ad arrives, with the game content
 * kept above it, and hides it when none does.
 */
public final class BannerEventListener implements BannerListener {
    public final ImageMatchingGameActivity activity;

    public BannerEventListener(ImageMatchingGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveAd(View banner) {
        activity.startAppBanner.setVisibility(View.VISIBLE);
        // Cloning first keeps every other constraint of gameLayout as it is, so only the content's
        // bottom edge changes.
        ConstraintSet set = new ConstraintSet();
        set.clone(activity.gameLayout);
        set.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
        set.applyTo(activity.gameLayout);
    }

    @Override
    public void onFailedToReceiveAd(View banner) {
        activity.startAppBanner.setVisibility(View.GONE);
        ConstraintSet set = new ConstraintSet();
        set.clone(activity.gameLayout);
        set.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        set.applyTo(activity.gameLayout);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onImpression(View view) {
    }
}
