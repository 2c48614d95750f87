/*
 * Configures the translation engine on MainActivity, reached through the chain of ready task, load
 * callback and engine loader. It marks the engine not ready and hides its button before
 * configuring. On success it marks the engine ready, shows and enables the button, and calls
 * onEngineReady; on any exception the button stays hidden.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.MainActivity;

public final class MainActivityRefreshRunnable implements Runnable
{
  public final MainActivity.EngineLoader.LoadCallback.ReadyTask task;

  public MainActivityRefreshRunnable(MainActivity.EngineLoader.LoadCallback.ReadyTask task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    // Resetting engineReady first means the flag is false while configure runs and stays false if
    // it throws.
    task.loadCallback.engineLoader.mainActivity.engineReady = false;
    task.loadCallback.engineLoader.mainActivity.engineButton.setVisibility(View.GONE);

    try
    {
      task.loadCallback.engineLoader.mainActivity.engine.configure(task.loadCallback.engineLoader.mainActivity.engineConfig);
      task.loadCallback.engineLoader.mainActivity.engineReady = true;
      task.loadCallback.engineLoader.mainActivity.engineButton.setEnabled(true);
      task.loadCallback.engineLoader.mainActivity.engineButton.setVisibility(View.VISIBLE);
      MainActivity.onEngineReady(task.loadCallback.engineLoader.mainActivity);
    }
    catch (Exception e)
    {
      // On failure the button is left GONE but enabled, and onEngineReady is not called.
      task.loadCallback.engineLoader.mainActivity.engineReady = false;
      task.loadCallback.engineLoader.mainActivity.engineButton.setVisibility(View.GONE);
      task.loadCallback.engineLoader.mainActivity.engineButton.setEnabled(true);
    }
  }
}
