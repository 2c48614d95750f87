package app.callbacks;

import android.view.View;

import androidx.constraintlayout.widget.a_2;

import com.ixlatra.malayalambengalitranslator.ImageMatchingGameActivity;
import com.ixlatra.malayalambengalitranslator.R;

import l3.c_2;
import l3.h_2;

/**
 * Hides or shows the ad banner and re-applies the layout constraints of the two content panels
 * around each transition.
 */
public final class ImageMatchingTransitionListener extends c_2 {
    public final ImageMatchingGameActivity activity;

    public ImageMatchingTransitionListener(ImageMatchingGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(h_2 transition) {
        // The ad is removed from the layout before the constraints are re-applied, so the panels
        // are not pinned to a view that is gone.
        activity.adView.setVisibility(View.GONE);

        a_2 constraintSet = new a_2();
        constraintSet.f(activity.gameLayout);
        constraintSet.e(R.id.ll_finish_learning, View.INVISIBLE);
        constraintSet.e(R.id.sv_learning_content, View.INVISIBLE);
        constraintSet.b(activity.gameLayout);
    }

    @Override
    public void e() {
        activity.adView.setVisibility(View.VISIBLE);

        a_2 constraintSet = new a_2();
        constraintSet.f(activity.gameLayout);
        constraintSet.e(R.id.ll_finish_learning, View.INVISIBLE);
        // When the ad is visible again, each panel is re-anchored to the ad view so that content
        // does not sit underneath it.
        constraintSet.g(R.id.ll_finish_learning, R.id.adView);
        constraintSet.e(R.id.sv_learning_content, View.INVISIBLE);
        constraintSet.g(R.id.sv_learning_content, R.id.adView);
        constraintSet.b(activity.gameLayout);
    }
}
