/*
 * Empties the MainActivity's mainText view each time it runs, using the activity reference it was
 * built with.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.MainActivity;

public final class ClearMainTextRunnable implements Runnable
{
  public final MainActivity activity;

  public ClearMainTextRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.mainText.setText("");
  }
}
