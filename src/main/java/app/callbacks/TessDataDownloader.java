/*
 * Polls the system download manager every 200 ms to follow OCR data downloads one after another,
 * and feeds a progress dialog on the main thread. If the current download fails, polling ends. If
 * it succeeds, the file is copied into the OCR data folder, and OCR preparation starts once that
 * language's data is present. The next URL in the list is then enqueued and tracked, until
 * downloadIndex reaches downloadCount. All of this state lives on the owning activity:
 * downloadIds, downloadIndex and downloadCount are read and advanced here.
 */
package app.callbacks;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixlatra.malayalambengalitranslator.AddLessonActivity;
import com.ixlatra.malayalambengalitranslator.DownloadProgressRunnable;
import com.ixlatra.malayalambengalitranslator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class TessDataDownloader implements Runnable {

    public final AddLessonActivity.DownloadTask owner;
    public final String languageId;
    /**
     * Position of the tessdataUris entry whose comma-separated URLs are being fetched.
     */
    public final int index;

    public TessDataDownloader(AddLessonActivity.DownloadTask owner, String languageId, int index) {
        this.owner = owner;
        this.languageId = languageId;
        this.index = index;
    }

    @Override
    public final void run() {
        AddLessonActivity.DownloadTask self = owner;
        String language = languageId;
        int currentPageIndex = index;
        int downloadedLength, totalLength;
        while (true) {
            try {
                // If the thread is interrupted, sleep throws InterruptedException and the outer
                // catch ends polling, so interrupting this thread stops it.
                Thread.sleep(200);
                DownloadManager.Query downloadQuery = new DownloadManager.Query();
                // The download in progress is always downloadIds[downloadIndex]; moving on means
                // raising downloadIndex and storing the new id at that slot.
                downloadQuery.setFilterById(self.activity.downloadIds[self.activity.downloadIndex]);
                Cursor cursor = self.activity.downloadManager.query(downloadQuery);
                cursor.moveToFirst();
                final int bytesDownloadedColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                final int bytesTotalColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                // A missing column reads as 0 instead of throwing.
                downloadedLength = bytesDownloadedColumnIndex >= 0 ? cursor.getInt(bytesDownloadedColumnIndex) : 0;
                totalLength = bytesTotalColumnIndex >= 0 ? cursor.getInt(bytesTotalColumnIndex) : 0;
                final int downloadStatusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // A failed download will not finish: its progress closes and polling ends.
                if (downloadStatusColumnIndex >= 0 && DownloadManager.STATUS_FAILED == cursor.getInt(downloadStatusColumnIndex)) {
                    self.activity.downloadProgressDialog.dismiss();
                    cursor.close();
                    break;
                }
                if (downloadStatusColumnIndex >= 0 && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(downloadStatusColumnIndex)) {
                    self.activity.downloadProgressDialog.dismiss();
                    DownloadManager.Query downloadQuery2 = new DownloadManager.Query();
                    downloadQuery2.setFilterById(self.activity.downloadIds[self.activity.downloadIndex]);
                    Cursor cursor2 = self.activity.downloadManager.query(downloadQuery2);
                    if (cursor2.moveToFirst()) {
                        int status = cursor2.getInt(cursor2.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String tempFilePath = "";
                            final int uriIndex = cursor2.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            if (uriIndex >= 0)
                                tempFilePath = cursor2.getString(uriIndex);
                            //copy to tesseract folder
                            File tessdataDir = new File(self.activity.ocrManager.dataPath + "/tessdata");
                            if (!tessdataDir.exists())
                                tessdataDir.mkdirs();
                            try {
                                String trainedDataFileName = "";

                                // The file name is looked up under the bare language code first,
                                // then under code-country. The country is the second one only for
                                // the second language id.
                                String countryCode = self.activity.getString(R.string.first_country_code);
                                if (language.equals(self.activity.getString(R.string.second_language_id))) {
                                    countryCode = self.activity.getString(R.string.second_country_code);
                                }

                                int index = 0;
                                if (Arrays.asList(self.activity.tessdataLanguageCodes).indexOf(language) != -1) {
                                    index = Arrays.asList(self.activity.tessdataLanguageCodes).indexOf(language);
                                } else {
                                    // If neither form is listed, the index is -1, the array read
                                    // below throws, and the inner catch skips the copy without any
                                    // notice.
                                    index = Arrays.asList(self.activity.tessdataLanguageCodes).indexOf(language + "-" + countryCode);
                                }

                                trainedDataFileName = self.activity.tessdataFileList[index];
                                // The entry is a comma-separated list of file names. The name at
                                // downloadIndex is written for the current download, so this list
                                // and the URL list must line up by position.
                                String[] trainedDataUrlParts = trainedDataFileName.split(",");
                                // Try-with-resources closes both streams even if a read or write
                                // throws.
                                try (InputStream in = self.activity.getContentResolver().openInputStream(Uri.parse(tempFilePath));
                                     OutputStream out = new FileOutputStream(self.activity.ocrManager.dataPath + "/tessdata/" + trainedDataUrlParts[self.activity.downloadIndex])) {
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }
                                }
                            } catch (Exception e) {
                                //do nothing
                            }
                            // Preparation starts only if the OCR manager finds data for the
                            // language. Otherwise polling carries on with the next file.
                            if (self.activity.ocrManager.hasLanguageData(language)) {
                                self.activity.ocrPrepareTask = self.activity.new OcrPrepareTask();
                                self.activity.ocrPrepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language);
                            }
                        }
                    }
                    cursor2.close();
                    // queue the next data file; stop once all are enqueued
                    self.activity.downloadManager = (DownloadManager) self.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    int languageIndex = Arrays.asList(self.activity.googleLanguageCodes).indexOf(language);
                    String[] dataUrls = self.activity.tessdataUris[currentPageIndex].split(",");
                    // Example: with downloadCount 2, finishing index 0 moves to 1 and enqueues the
                    // second URL; finishing index 1 moves to 2 and returns.
                    self.activity.downloadIndex++;
                    if (self.activity.downloadIndex >= self.activity.downloadCount) {
                        cursor.close();
                        // This return also skips setting the interrupt flag at the end of run.
                        return;
                    }
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(dataUrls[self.activity.downloadIndex]));
                    // The title names the language through the entry at languageIndex in
                    // googleLanguageNames.
                    request.setTitle(String.format(self.activity.getString(R.string.ocr_data_for), self.activity.googleLanguageNames[languageIndex]));
                    self.activity.downloadIds[self.activity.downloadIndex] = self.activity.downloadManager.enqueue(request);
                    // UI updates for the new download are handed to the main thread.
                    self.activity.runOnUiThread(new DownloadProgressRunnable(self, languageIndex));
                }
                // While the total size is still unknown (zero) the progress reads 0.
                int progress = totalLength == 0 ? 0 : (int) (((long) downloadedLength * 100) / (long) totalLength);
                // In the pass where a download succeeds, this percent still comes from the
                // finished download's row.
                self.activity.mainHandler.post(new ProgressUpdater(self, progress));
                cursor.close();
            } catch (Exception exc) {
                // Any exception ends polling, including a cursor with no row and an interrupt
                // during the sleep.
                break;
            }
        }
        // Sets the running thread's interrupt flag once polling has stopped.
        Thread.currentThread().interrupt();
    }
}
