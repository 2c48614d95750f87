/*
 * Handles the lesson picked in a confirm dialog by moving one history item into that lesson. It
 * updates the database, the in-memory list, the adapter and the counter label in that order, then
 * dismisses the dialog.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.HistoryActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import app.db.HistoryItem;
import app.db.LessonOption;

import dialogs.ConfirmDialog;
import dialogs.DialogResult;
import dialogs.ImageClickListener;

public final class HistoryItemDeleteCallback implements ImageClickListener<LessonOption>
{
  public final HistoryActivity activity;
  public final HistoryItem item;

  public HistoryItemDeleteCallback(HistoryActivity activity, HistoryItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onResult(ConfirmDialog dialog, DialogResult dialogResult)
  {
    // The dialog result must be a LessonOption, or the cast throws ClassCastException. Its id,
    // name and image fill a new Lesson that describes the destination.
    LessonOption option = (LessonOption)dialogResult;
    Lesson lesson = new Lesson();
    lesson.lessonId = option.id;
    lesson.title = option.name;
    lesson.iconUri = option.image;

    // The database move runs before the item leaves activity.items, so the list is only changed
    // after the stored record has been handed over.
    activity.database.moveHistoryToLesson(item, lesson);
    activity.items.remove(item);
    activity.historyAdapter.notifyDataSetChanged();
    // The counter goes down by exactly one per accepted move, matching the single item removed
    // from the list above.
    activity.itemCount--;
    activity.counterView.setText(activity.getResources().getString(R.string.counter, activity.itemCount));

    dialog.dismiss();
  }
}
