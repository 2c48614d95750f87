/*
 * Fills the pager with a PackageAdapter over the activity's packages list, then hides the install
 * progress bar and makes the pager visible.
 */
package com.ixlatra.malayalambengalitranslator;

import android.view.View;

import app.lessons.PackageAdapter;

public final class PackagesLoadedRunnable implements Runnable {
    public final YourPackagesActivity activity;

    public PackagesLoadedRunnable(YourPackagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.packagesPager.setAdapter(new PackageAdapter(activity.packages));
        activity.installProgressBar.setVisibility(View.GONE);
        activity.packagesPager.setVisibility(View.VISIBLE);
    }
}
