/*
 * Runs one step of a package import. It downloads the file for packageName, stores the returned
 * name as the icon of the lesson at position, and marks its own slot in the activity's shared
 * wordImported array as done. It then scans the whole array. When every slot is true, it moves to
 * the main thread to re-enable the download button and pager and hide the install progress bar.
 */
package com.ixlatra.malayalambengalitranslator;

import android.view.View;

public final class PackageIntCompleteRunnable implements Runnable {
    public final YourPackagesActivity.PackageImportTask holder;
    public final String packageName;
    public final int position;
    public final int slot;

    public PackageIntCompleteRunnable(YourPackagesActivity.PackageImportTask holder, String packageName, int position, int slot) {
        this.holder = holder;
        this.packageName = packageName;
        this.position = position;
        this.slot = slot;
    }

    @Override
    public void run() {
        String imageName = YourPackagesActivity.downloadFile(holder.outer, packageName);
        holder.outer.wordDatabase.updateLessonIcon(position, imageName);
        holder.outer.wordImported[slot] = true;

        boolean imagesFinished = true;

        for (boolean imported : holder.outer.wordImported) {
            if (!imported) {
                imagesFinished = false;
                break;
            }
        }

        if (imagesFinished) {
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
