/*
 * Sets the download progress dialog to a percentage. TessDataDownloader posts it to the main
 * handler because the dialog must be updated on the UI thread.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.AddLessonActivity;

public final class ProgressUpdater implements Runnable {

    public final AddLessonActivity.DownloadTask owner;
    public final int progress;

    public ProgressUpdater(AddLessonActivity.DownloadTask owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        owner.activity.downloadProgressDialog.setProgress(progress);
    }
}
