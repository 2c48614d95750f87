package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.ImageChoiceGameActivity;
import com.ixlatra.malayalambengalitranslator.R;

import ads.AdEventListener;
import ads.AdLoadFailure;

import androidx.constraintlayout.widget.a_2;

/**
 * Same layout switching as the banner listener, but for the activity's adView.
 */
public final class ImageChoiceVisibilityListener extends AdEventListener
{
  public final ImageChoiceGameActivity activity;

  public ImageChoiceVisibilityListener(ImageChoiceGameActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void onFailedToLoad(AdLoadFailure error)
  {
    activity.adView.setVisibility(View.GONE);

    a_2 set = new a_2();
    set.f(activity.rootLayout);
    // Side 4 is cleared on both views so the content can extend once the ad is gone.
    set.e(R.id.ll_finish_learning, 4);
    set.e(R.id.sv_learning_content, 4);
    set.b(activity.rootLayout);
  }

  @Override
  public void onLoaded()
  {
    activity.adView.setVisibility(View.VISIBLE);

    a_2 set = new a_2();
    set.f(activity.rootLayout);
    set.e(R.id.ll_finish_learning, 4);
    // Both views are placed above the ad view so it does not overlap them.
    set.g(R.id.ll_finish_learning, R.id.adView);
    set.e(R.id.sv_learning_content, 4);
    set.g(R.id.sv_learning_content, R.id.adView);
    set.b(activity.rootLayout);
  }
}
