/*
 * Creates a cancelable horizontal progress dialog with a 0 to 100 range on the AddLessonActivity
 * reached through the given DownloadTask, stores it in that activity's
 * downloadProgressDialog field and shows it; since it creates UI, it must run on the UI thread.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.ProgressDialog;

public final class DownloadProgressRunnable implements Runnable {

    public final AddLessonActivity.DownloadTask parent;
    public final int index;

    public DownloadProgressRunnable(AddLessonActivity.DownloadTask downloadTask, int index) {
        parent = downloadTask;
        this.index = index;
    }

    @Override
    public final void run() {
        parent.activity.downloadProgressDialog = new ProgressDialog(parent.activity);
        parent.activity.downloadProgressDialog.setMax(100);
        parent.activity.downloadProgressDialog.setMessage(parent.activity.getString(R.string.downloading));
        // The title counts from one: downloadIndex 0 with downloadCount 3 reads 1/3, after the
        // language name at googleLanguageNames[index].
        parent.activity.downloadProgressDialog.setTitle(parent.activity.getString(R.string.download_progress) + " " + parent.activity.googleLanguageNames[this.index] + " " + (parent.activity.downloadIndex + 1) + "/" + parent.activity.downloadCount);
        parent.activity.downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        parent.activity.downloadProgressDialog.setCancelable(true);
        parent.activity.downloadProgressDialog.setIndeterminate(false);
        parent.activity.downloadProgressDialog.setOnCancelListener(dialog -> parent.activity.downloadManager.remove(parent.activity.downloadIds[parent.activity.downloadIndex]));

        parent.activity.downloadProgressDialog.show();
    }
}
