/*
 * Makes the flash card screen's banner follow the ad load result. A failed load sets adView to
 * GONE so it takes up no layout space, and a successful load makes it VISIBLE.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.FlashCardActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class FlashCardVisibilityListener extends AdListener
{
  public final FlashCardActivity activity;

  public FlashCardVisibilityListener(FlashCardActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error)
  {
    activity.adView.setVisibility(View.GONE);
  }

  @Override
  public void onAdLoaded()
  {
    activity.adView.setVisibility(View.VISIBLE);
  }
}
