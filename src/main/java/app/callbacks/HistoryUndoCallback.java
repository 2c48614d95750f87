/*
 * Snackbar callback that removes a history item's stored image once its bar is dismissed. Event 2
 * is the library's timeout dismissal, so the file is removed only when the bar ran out without its
 * action being pressed. Swipe, action, manual and consecutive dismissals keep the file.
 */
package app.callbacks;

import android.util.Log;

import android.text.TextUtils;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ixlatra.malayalambengalitranslator.HistoryActivity;

import app.db.HistoryItem;

import java.io.File;

public final class HistoryUndoCallback extends BaseTransientBottomBar.BaseCallback<Snackbar>
{
  public final HistoryActivity activity;
  public final HistoryItem item;

  public HistoryUndoCallback(HistoryActivity activity, HistoryItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onDismissed(Snackbar object, int event)
  {

    //if we are to delete the assets, do that here
    if (event == 2)
    {
      // The image is looked up by its stored name under the app's files directory. Items with an
      // empty or null name are skipped, a missing file is ignored, and a failed delete is only
      // logged.
      String imgFile = item.imageUri;
      if(!TextUtils.isEmpty(imgFile))
      {
        //delete associated media
        File file = new File(activity.getFilesDir() + "/" + imgFile);
        if (file.exists())
        {
          boolean deleted = file.delete();
          if (!deleted)
          {
            Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
          }
        }
      }
    }
  }
}
