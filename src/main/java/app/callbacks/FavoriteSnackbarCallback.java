/*
 * Deletes a favorite's stored image file once its snackbar goes away by timing out, which is the
 * point after which the removal is no longer undone here.
 */
package app.callbacks;

import android.util.Log;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ixlatra.malayalambengalitranslator.FavoriteActivity;

import app.db.HistoryItem;

import java.io.File;

public final class FavoriteSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final FavoriteActivity activity;
    public final HistoryItem favoriteItem;

    public FavoriteSnackbarCallback(FavoriteActivity activity, HistoryItem favoriteItem) {
        this.activity = activity;
        this.favoriteItem = favoriteItem;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // Event 2 is BaseCallback.DISMISS_EVENT_TIMEOUT, so other dismissals, such as an action
        // tap, a swipe or a manual dismiss, leave the file in place.
        if (event == 2) {

            String imagePath = favoriteItem.imageUri;
            // imageUri is treated as a path relative to the app's files directory. An empty or
            // null value means there is no image, so nothing is touched.
            if (!android.text.TextUtils.isEmpty(imagePath)) {
                // Delete stored image
                File targetFile = new File(activity.getFilesDir() + "/" + imagePath);
                if (targetFile.exists()) {
                    boolean result = targetFile.delete();
                    // A failed delete is only logged and is not retried.
                    if (!result) {
                        Log.e("TTMA_FAVORITEACTIVITY", "Delete file " + targetFile.getAbsolutePath() + " error!");
                    }
                }
            }
        }
    }

}
