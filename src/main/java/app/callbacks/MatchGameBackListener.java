/*
 * Click listener that sends a view click to the match game activity's onBackPressed, so the click
 * acts like a back press.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.MatchGameActivity;

public final class MatchGameBackListener implements View.OnClickListener
{
  public final MatchGameActivity activity;

  public MatchGameBackListener(MatchGameActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.onBackPressed();
  }
}
