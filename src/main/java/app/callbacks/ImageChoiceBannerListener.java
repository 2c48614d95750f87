/*
 * Reacts to the StartApp banner's load result on the image choice screen by showing or hiding the
 * banner and re-anchoring the finish-learning bar and the scrolling content. The layout is edited
 * through a ConstraintSet cloned from rootLayout, so only the bottom constraints of those two
 * views change.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.ImageChoiceGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

import androidx.constraintlayout.widget.ConstraintSet;

public final class ImageChoiceBannerListener implements BannerListener
{
  public final ImageChoiceGameActivity activity;

  public ImageChoiceBannerListener(ImageChoiceGameActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onFailedToReceiveAd(View view)
  {
    activity.startAppBanner.setVisibility(View.GONE);

    // On failure both bottom constraints are cleared without a replacement, so neither view stays
    // pinned to the banner that is now GONE.
    ConstraintSet set = new ConstraintSet();
    set.clone(activity.rootLayout);
    set.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
    set.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
    set.applyTo(activity.rootLayout);
  }

  @Override
  public void onReceiveAd(View view)
  {
    activity.startAppBanner.setVisibility(View.VISIBLE);

    // On success each bottom is first cleared and then connected to the top of startappAdView,
    // which keeps the content and finish bar above the visible banner.
    ConstraintSet set = new ConstraintSet();
    set.clone(activity.rootLayout);
    set.clear(R.id.ll_finish_learning, ConstraintSet.BOTTOM);
    set.connect(R.id.ll_finish_learning, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
    set.clear(R.id.sv_learning_content, ConstraintSet.BOTTOM);
    set.connect(R.id.sv_learning_content, ConstraintSet.BOTTOM, R.id.startappAdView, ConstraintSet.TOP);
    set.applyTo(activity.rootLayout);
  }

  /**
   * Impression and click events need no layout change, so both handlers do nothing.
   */
  @Override
  public void onImpression(View view)
  {

  }

  @Override
  public void onClick(View view)
  {

  }
}
