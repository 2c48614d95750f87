/*
 * Builds and shows a new horizontal, cancellable progress dialog, scaled 0 to 100, for the next
 * part of a multi-part OCR download; the polling loop runs it on the UI thread. The title shows
 * the language name at index and the part counter. Cancelling the dialog removes the download now
 * in progress.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.ProgressDialog;

public final class ShowProgressDialogRunnable implements Runnable {

  private final DownloadPollingRunnable pollingRunnable;
  private final int index;

  public ShowProgressDialogRunnable(DownloadPollingRunnable pollingRunnable, int index) {
    this.pollingRunnable = pollingRunnable;
    this.index = index;
  }

  @Override
  public final void run() {
    pollingRunnable.listener.activity.progressDialog = new ProgressDialog(pollingRunnable.listener.activity);
    pollingRunnable.listener.activity.progressDialog.setMax(100);
    pollingRunnable.listener.activity.progressDialog.setMessage(pollingRunnable.listener.activity.getString(R.string.downloading));
    // pendingRequests is zero-based, so one is added; the second of three parts reads 2/3.
    pollingRunnable.listener.activity.progressDialog.setTitle(pollingRunnable.listener.activity.getString(R.string.download_progress) + " "
        + pollingRunnable.listener.activity.googleLanguageNames[index] + " "
        + (pollingRunnable.listener.activity.pendingRequests + 1) + "/" + pollingRunnable.listener.activity.activeRequests);
    pollingRunnable.listener.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    pollingRunnable.listener.activity.progressDialog.setCancelable(true);
    pollingRunnable.listener.activity.progressDialog.setIndeterminate(false);
    // The cancel listener looks up pendingRequests only when cancelled, so it targets the part
    // active at that moment.
    pollingRunnable.listener.activity.progressDialog.setOnCancelListener(new DownloadCancelListener(pollingRunnable.listener));
    pollingRunnable.listener.activity.progressDialog.show();
  }

}
