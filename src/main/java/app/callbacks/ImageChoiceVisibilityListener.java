package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.ImageChoiceGameActivity;
import com.ixlatra.malayalambengalitranslator.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Does the same layout work as the StartApp banner listener, but for the AdMob adView on the image
 * choice screen. On a failed load the ad is hidden and the bottoms of ll_finish_learning and
 * sv_learning_content are released. On a successful load the ad is shown and both bottoms are tied
 * to the ad's top.
 */
public final class ImageChoiceVisibilityListener extends AdListener
{
  public final ImageChoiceGameActivity activity;

  public ImageChoiceVisibilityListener(ImageChoiceGameActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error)
  {
    activity.adView.setVisibility(View.GONE);

    // The set is cloned from the current root layout so every other constraint survives; only the
    // two bottom anchors are removed.
    ConstraintSet set = new ConstraintSet();
    set.clone(activity.rootLayout);
    set.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
    set.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
    set.applyTo(activity.rootLayout);
  }

  @Override
  public void onAdLoaded()
  {
    activity.adView.setVisibility(View.VISIBLE);

    // Each bottom is cleared before connect so the earlier anchor is replaced rather than kept
    // alongside the new one.
    ConstraintSet set = new ConstraintSet();
    set.clone(activity.rootLayout);
    set.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
    set.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
    set.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
    set.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.adView, ConstraintSet.TOP);
    set.applyTo(activity.rootLayout);
  }
}
