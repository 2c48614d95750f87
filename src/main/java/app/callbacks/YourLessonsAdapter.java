/*
 * A RecyclerHelper that adds only a reference to the lessons activity. Callbacks such as the
 * lesson delete listener use that reference to reach its database helper, its lesson list and its
 * adapter.
 */
package app.callbacks;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;

import widgets.RecyclerHelper;

public final class YourLessonsAdapter extends RecyclerHelper
{
  public final YourLessonsActivity activity;

  public YourLessonsAdapter(YourLessonsActivity activity, Context context, RecyclerView recyclerView)
  {
    super(context, recyclerView);
    this.activity = activity;
  }
}
