/*
 * Polls the system download manager every 200 ms on a background thread for the OCR data part
 * whose id sits at downloadIds[pendingRequests], and posts its percentage through the activity's
 * mainHandler. When a part succeeds, its file is copied into tessdata under the matching name from
 * the language's comma-separated file list. Once the language data is present, an OcrDownloadTask
 * is started. The next part is then enqueued and a new dialog is shown on the UI thread. Polling
 * ends after the last part, on a failed download, or on any exception.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class DownloadPollingRunnable implements Runnable {

  final StartDownloadListener listener;

  public DownloadPollingRunnable(StartDownloadListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    while (true) {
      try {
        // The sleep comes before each query, so the status is checked at most five times a second.
        Thread.sleep(200);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(listener.activity.downloadIds[listener.activity.pendingRequests]);
        Cursor cursor = listener.activity.downloadManager.query(query);
        cursor.moveToFirst();
        // The byte counts are read before the status checks, so the percentage posted below still
        // reflects this query even after a part finishes.
        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // A failed download will not finish: its progress closes and polling ends.
        if (DownloadManager.STATUS_FAILED == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
          listener.activity.progressDialog.dismiss();
          cursor.close();
          break;
        }
        if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
          listener.activity.progressDialog.dismiss();
          DownloadManager.Query query2 = new DownloadManager.Query();
          query2.setFilterById(listener.activity.downloadIds[listener.activity.pendingRequests]);
          Cursor cursor2 = listener.activity.downloadManager.query(query2);
          // A second query on the same id rechecks success and supplies the local URI of the
          // finished file.
          if (cursor2.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor2.getInt(cursor2.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            String sUri = cursor2.getString(cursor2.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            File file = new File(listener.activity.ocrManager.dataPath + "/tessdata");
            if (!file.exists()) {
              file.mkdirs();
            }

            try {
              // The country code defaults to the first one and switches to the second only when
              // the language is the second language id resource.
              String countryCode = listener.activity.getString(R.string.first_country_code);
              if (listener.languageCode.equals(listener.activity.getString(R.string.second_language_id))) {
                countryCode = listener.activity.getString(R.string.second_country_code);
              }
              // Tries the bare language code first, then code plus country; with code "xx" and
              // country "YY" it tries "xx", then "xx-YY".
              int languageIndex = Arrays.asList(listener.activity.ocrLanguageCodes).indexOf(listener.languageCode) != -1
                  ? Arrays.asList(listener.activity.ocrLanguageCodes).indexOf(listener.languageCode) :
                  Arrays.asList(listener.activity.ocrLanguageCodes).indexOf(listener.languageCode + "-" + countryCode);
              String[] ocrFileNames = listener.activity.ocrFileNames[languageIndex].split(",");
              try (InputStream in = listener.activity.getContentResolver().openInputStream(Uri.parse(sUri));
                   OutputStream out = new FileOutputStream(listener.activity.ocrManager.dataPath + "/tessdata/" +
                      ocrFileNames[listener.activity.pendingRequests])) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                  out.write(buf, 0, len);
                }
              }

            } catch (Exception e) {
              // ignore
            }

            try {
              // Only when the language's data files are all present is the activity's
              // OcrDownloadTask run on the thread pool with this language code.
              if (listener.activity.ocrManager.hasLanguageData(listener.languageCode)) {
                listener.activity.ocrDownloadTask = listener.activity.new OcrDownloadTask();
                listener.activity.ocrDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener.languageCode);
              }
            } catch (Exception e) {
              break;
            }
          }
          cursor2.close();

          try {
            listener.activity.downloadManager = (DownloadManager) listener.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            int index = Arrays.asList(listener.activity.googleLanguageCodes).indexOf(listener.languageCode);
            String[] ocrUris = listener.activity.ocrLanguageUris[listener.uriIndex].split(",");
            // The increment moves to the next part. With activeRequests 3, finishing part 0 makes
            // it 1, and 1 < 3 enqueues ocrUris[1]. Finishing part 2 makes it 3 and polling
            // returns.
            if (++listener.activity.pendingRequests < listener.activity.activeRequests) {
              DownloadManager.Request nextRequest = new DownloadManager.Request(Uri.parse(ocrUris[listener.activity.pendingRequests]));
              nextRequest.setTitle(String.format(listener.activity.getString(R.string.ocr_data_for), listener.activity.googleLanguageNames[index]));
              listener.activity.downloadIds[listener.activity.pendingRequests] = listener.activity.downloadManager.enqueue(nextRequest);
              // The next part's dialog is built by ShowProgressDialogRunnable on the UI thread;
              // the same poll loop keeps tracking the new id.
              listener.activity.runOnUiThread(new ShowProgressDialogRunnable(this, index));
            } else {
              // All parts downloaded
              cursor.close();
              return;
            }
          } catch (Exception e) {
            break;
          }
        }
        // Multiplying as long keeps large sizes from overflowing. 1,500,000 of 3,000,000 bytes
        // gives 150,000,000 / 3,000,000 = 50. A zero total yields 0 instead of dividing by zero.
        final int progress = bytesTotal == 0 ? 0 : (int) (((long) bytesDownloaded * 100L) / (long) bytesTotal);
        listener.activity.mainHandler.post(new UpdateProgressRunnable(this, progress));
        cursor.close();
      } catch (Exception e) {
        // Any failure stops polling
        break;
      }
    }

    // Marks the polling thread as interrupted as it finishes.
    Thread.currentThread().interrupt();
  }

}
