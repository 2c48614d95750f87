/*
 * Starts a download of OCR data, which may come in several parts, when the user confirms a dialog.
 * The language's comma-separated URI list sets how many parts there are. The activity's shared
 * counters are reset, the first part is enqueued, and a cancellable progress dialog is shown. A
 * DownloadPollingRunnable is then started on a new thread to follow progress and enqueue the
 * remaining parts.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import java.util.Arrays;

public final class StartDownloadListener implements DialogInterface.OnClickListener {

  final OcrDownloadActivity activity;
  final String languageCode;
  private final String countryCode;
  /**
   * Row of the activity's ocrLanguageUris whose comma-separated entries are downloaded, one per
   * part.
   */
  final int uriIndex;

  public StartDownloadListener(OcrDownloadActivity activity,
                               String languageCode,
                               String countryCode,
                               int uriIndex) {
    this.activity = activity;
    this.languageCode = languageCode;
    this.countryCode = countryCode;
    this.uriIndex = uriIndex;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // Index for the display name: the bare language code first, otherwise code plus country.
    int index = Arrays.asList(activity.googleLanguageCodes).indexOf(languageCode) != -1
        ? Arrays.asList(activity.googleLanguageCodes).indexOf(languageCode) :
        Arrays.asList(activity.googleLanguageCodes).indexOf(languageCode + "-" + countryCode);
    String[] ocrUris = activity.ocrLanguageUris[uriIndex].split(",");
    // activeRequests, downloadIds and pendingRequests are shared with the polling thread and
    // cancel listener. They are reset here so a new download starts at part 0 with one id slot per
    // URI.
    activity.activeRequests = ocrUris.length;
    activity.downloadIds = new long[activity.activeRequests];
    activity.pendingRequests = 0;
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ocrUris[activity.pendingRequests]));
    request.setTitle(String.format(activity.getString(R.string.ocr_data_for), activity.googleLanguageNames[index]));
    activity.downloadIds[activity.pendingRequests] = activity.downloadManager.enqueue(request);
    activity.progressDialog = new ProgressDialog(activity);
    activity.progressDialog.setMax(100);
    activity.progressDialog.setMessage(activity.getString(R.string.downloading));
    // The counter shows parts as one-based, so a download of three URIs starts at 1/3.
    activity.progressDialog.setTitle(activity.getString(R.string.download_progress) + " " + activity.googleLanguageNames[index] + " " + (activity.pendingRequests + 1) + "/" + activity.activeRequests);
    activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    activity.progressDialog.setCancelable(true);
    activity.progressDialog.setIndeterminate(false);
    activity.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
    activity.progressDialog.show();
    // The polling thread is started last, after downloadIds[0] holds the enqueued id it will
    // query.
    new Thread(new DownloadPollingRunnable(this)).start();
  }

}
