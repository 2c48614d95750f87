/*
 * Reacts to the AdMob banner's load result on the drag-and-drop game screen by showing or hiding
 * the banner and rewiring the game layout's constraints. On success, the finish bar and the
 * scrolling content are both anchored to the banner's top. On failure, their bottom anchors are
 * cleared and nothing replaces them.
 */
package app.callbacks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.ixlatra.malayalambengalitranslator.DragnDropGameActivity;
import com.ixlatra.malayalambengalitranslator.R;

public final class DragnDropTransitionListener extends AdListener {
    public final DragnDropGameActivity activity;

    public DragnDropTransitionListener(DragnDropGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.adView.setVisibility(View.VISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current layout keeps every other constraint, so applyTo changes only the two
        // bottom anchors touched here.
        constraintSet.clone(activity.gameLayout);
        // The old bottom anchor is cleared before connect, so each view ends up with a single
        // bottom constraint.
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
        constraintSet.applyTo(activity.gameLayout);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.adView.setVisibility(View.GONE);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.gameLayout);
        // No new bottom anchor is connected, so both views are left with no bottom constraint.
        constraintSet.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
        constraintSet.applyTo(activity.gameLayout);
    }
}
