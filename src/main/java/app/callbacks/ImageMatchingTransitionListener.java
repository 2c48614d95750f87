/*
 * Handles the outcome of a Google Mobile Ads banner on the image-matching screen by reshaping that
 * screen's ConstraintLayout. If the ad fails to load, the ad view is hidden and the bottom
 * constraints of the finish bar and the content scroll view are removed. If the ad loads, the ad
 * is shown and both bottoms are pinned to the ad's top edge. Each callback copies the layout's
 * current constraints, edits the copy and applies it back.
 */
package app.callbacks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.ixlatra.malayalambengalitranslator.ImageMatchingGameActivity;
import com.ixlatra.malayalambengalitranslator.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class ImageMatchingTransitionListener extends AdListener {
    public final ImageMatchingGameActivity activity;

    public ImageMatchingTransitionListener(ImageMatchingGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError transition) {
        activity.adView.setVisibility(View.GONE);

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps every other constraint of gameLayout, so applyTo changes only the
        // bottom edges edited below.
        constraintSet.clone(activity.gameLayout);
        // With the ad gone, neither view keeps a bottom link to it.
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(activity.gameLayout);
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.gameLayout);
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        // The earlier bottom link is cleared just before this, so the only bottom constraint left
        // is the link to the ad's top.
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.applyTo(activity.gameLayout);
    }
}
