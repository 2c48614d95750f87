package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.FlashCardActivity;
import ads.AdEventListener;
import ads.AdLoadFailure;

/**
 * Shows the flash card ad view only when an ad has loaded.
 */
public final class FlashCardVisibilityListener extends AdEventListener
{
  public final FlashCardActivity activity;

  public FlashCardVisibilityListener(FlashCardActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void onFailedToLoad(AdLoadFailure error)
  {
    // GONE rather than INVISIBLE, so the failed ad takes no layout space.
    activity.adView.setVisibility(View.GONE);
  }

  @Override
  public void onLoaded()
  {
    activity.adView.setVisibility(View.VISIBLE);
  }
}
