/*
 * Downloads the file for packageName and stores the returned name as the image of the word
 * identified by timestamp, then marks its own slot in the activity's shared wordImported array.
 * Once every slot in that array reads true, the main thread re-enables the download button and
 * pager and hides the install progress bar.
 */
package com.ixlatra.malayalambengalitranslator;

import android.view.View;

public final class PackageLongCompleteRunnable implements Runnable {
    public final YourPackagesActivity.PackageImportTask holder;
    public final String packageName;
    public final long timestamp;
    public final int slot;

    public PackageLongCompleteRunnable(YourPackagesActivity.PackageImportTask holder, String packageName, long timestamp, int slot) {
        this.holder = holder;
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.slot = slot;
    }

    @Override
    public void run() {
        String imageName = YourPackagesActivity.downloadFile(holder.outer, packageName);
        // The cast keeps only the low 32 bits of the timestamp, so 4294967297 becomes 1.
        holder.outer.wordDatabase.updateWordImage((int) timestamp, imageName);
        holder.outer.wordImported[slot] = true;

        boolean imagesFinished = true;

        for (boolean imported : holder.outer.wordImported) {
            if (!imported) {
                imagesFinished = false;
                break;
            }
        }

        if (imagesFinished) {
            // runOnUiThread hands the view changes to the main thread, where Android requires them
            // to run.
            holder.outer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Download is done
                    holder.outer.downloadButton.setEnabled(true);
                    holder.outer.packagesPager.setEnabled(true);
                    holder.outer.packagesPager.setUserInputEnabled(true);
                    holder.outer.installProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
