package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.ImageChoiceGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.startapp.sdk.ads.banner.BannerListener;

import androidx.constraintlayout.widget.a_2;

/**
 * Adjusts the image choice layout to whether the banner ad arrived.
 */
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

    // Clones the current constraints, edits the bottom anchors, and applies them back to the root
    // layout.
    a_2 set = new a_2();
    set.f(activity.rootLayout);
    // Side 4 is cleared so the content is no longer tied to the hidden banner.
    set.e(R.id.ll_finish_learning, 4);
    set.e(R.id.sv_learning_content, 4);
    set.b(activity.rootLayout);
  }

  @Override
  public void onReceiveAd(View view)
  {
    activity.startAppBanner.setVisibility(View.VISIBLE);

    a_2 set = new a_2();
    set.f(activity.rootLayout);
    set.e(R.id.ll_finish_learning, 4);
    // The content is anchored above the banner so the ad does not cover it.
    set.g(R.id.ll_finish_learning, R.id.startappAdView);
    set.e(R.id.sv_learning_content, 4);
    set.g(R.id.sv_learning_content, R.id.startappAdView);
    set.b(activity.rootLayout);
  }

  @Override
  public void onImpression(View view)
  {

  }

  @Override
  public void onClick(View view)
  {

  }
}
