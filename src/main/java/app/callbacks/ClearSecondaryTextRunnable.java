/*
 * Empties the MainActivity's secondaryText view each time it runs, using the activity reference it
 * was built with.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.MainActivity;

public final class ClearSecondaryTextRunnable implements Runnable
{
  public final MainActivity activity;

  public ClearSecondaryTextRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.secondaryText.setText("");
  }
}
