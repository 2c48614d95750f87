/*
 * Adds one more page of lessons to the lessons screen. It trims the list's trailing entry, fetches
 * up to 15 lessons matching the current search text, appends copies, refreshes the adapter and
 * clears loadingMore so the next page can be requested.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import java.util.ArrayList;

public final class YourLessonsPageLoader implements Runnable
{
  public final YourLessonsActivity activity;
  public final int page;

  public YourLessonsPageLoader(YourLessonsActivity activity, int page)
  {
    this.activity = activity;
    this.page = page;
  }

  /**
   * Precondition: activity.lessons must not be empty, since its last entry is removed first. The
   * offset is (page - 1) * 15 with a limit of 15, so page 2 reads rows 15 to 29.
   */
  @Override
  public void run()
  {
    //drop the last entry
    activity.lessons.remove(activity.lessons.size() - 1);

    // After the removal, size() is the old index of the removed entry, which is the position
    // reported to the adapter.
    activity.lessonAdapter.notifyItemRemoved(activity.lessons.size());

    //load more items
    ArrayList<Lesson> newItems = activity.dbHelper.searchLessons((page - 1) * 15, 15, activity.searchView.getQuery().toString());
    for(int i = 0; i < newItems.size(); i++)
    {
      //copy each item
      Lesson lesson = new Lesson();
      // Only the id, title and icon name are copied into each new Lesson appended to the
      // activity's list.
      lesson.lessonId = newItems.get(i).lessonId;
      lesson.title = newItems.get(i).title;
      lesson.iconUri = newItems.get(i).iconUri;
      activity.lessons.add(lesson);
    }

    activity.lessonAdapter.notifyDataSetChanged();

    // Cleared after notifyDataSetChanged so a new load cannot start while the adapter is still
    // being refreshed.
    activity.loadingMore = false;
  }
}
