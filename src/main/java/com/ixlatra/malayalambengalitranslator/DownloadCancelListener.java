/*
 * Cancelling the download progress dialog removes the OCR data part now downloading from the
 * system download manager, using state shared with StartDownloadListener.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.DialogInterface;

public final class DownloadCancelListener implements DialogInterface.OnCancelListener {

  private final StartDownloadListener startDownloadListener;

  public DownloadCancelListener(StartDownloadListener startDownloadListener) {
    this.startDownloadListener = startDownloadListener;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // pendingRequests is read when the dialog is cancelled, so only the id of the part then in
    // progress is removed; earlier finished parts stay.
    startDownloadListener.activity.downloadManager.remove(
        startDownloadListener.activity.downloadIds[startDownloadListener.activity.pendingRequests]);
  }

}
