package app.callbacks;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlatra.malayalambengalitranslator.LearnWritingActivity;
import com.ixlatra.malayalambengalitranslator.R;

import l3.c_2;
import l3.h_2;

/**
 * Moves the writing content out from above the ad while the ad is hidden, and back above it when
 * the ad is shown.
 */
public final class LearnWritingTransitionListener extends c_2 {
    public final LearnWritingActivity activity;

    public LearnWritingTransitionListener(LearnWritingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(h_2 transition) {
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.gameContentLayout.getLayoutParams();
        // The anchor is dropped before the ad is hidden, so the content is not laid out relative
        // to a view that is gone.
        contentParams.removeRule(RelativeLayout.ABOVE);
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void e() {
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) activity.gameContentLayout.getLayoutParams();
        contentParams.removeRule(RelativeLayout.ABOVE);
        contentParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        activity.adView.setVisibility(View.VISIBLE);
    }
}
