/*
 * Sets the shared progress dialog to a percentage the polling thread computed; the thread posts it
 * through the activity's mainHandler rather than touching the dialog itself.
 */
package com.ixlatra.malayalambengalitranslator;

public final class UpdateProgressRunnable implements Runnable {

  private final DownloadPollingRunnable pollingRunnable;
  private final int progress;

  public UpdateProgressRunnable(DownloadPollingRunnable pollingRunnable, int progress) {
    this.pollingRunnable = pollingRunnable;
    this.progress = progress;
  }

  @Override
  public final void run() {
    pollingRunnable.listener.activity.progressDialog.setProgress(progress);
  }

}
