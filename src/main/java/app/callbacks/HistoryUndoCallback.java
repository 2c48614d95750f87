package app.callbacks;

import android.util.Log;

import androidx.activity.l_2;

import com.google.android.material.snackbar.Snackbar;
import com.ixlatra.malayalambengalitranslator.HistoryActivity;

import app.db.HistoryItem;

import java.io.File;

/**
 * Snackbar callback for a removed history item. Its image file is deleted only once the snackbar
 * is dismissed with event 2.
 */
public final class HistoryUndoCallback extends Snackbar.a_2
{
  public final HistoryActivity activity;
  public final HistoryItem item;

  public HistoryUndoCallback(HistoryActivity activity, HistoryItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void a(int event, Object object)
  {
    Snackbar snackbar = (Snackbar)object;

    //if we are to delete the assets, do that here
    if (event == 2)
    {
      // The image is kept until this point so that undo can still restore the item with it.
      String imgFile = item.imageFile;
      if(!l_2.e(imgFile))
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
