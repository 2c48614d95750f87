/*
 * Asks the user to confirm removing a tapped lesson. The OK button hands the lesson to
 * LessonDeleteClickListener, and cancel uses DismissDialogListener. The shown dialog is stored on
 * the activity as deleteDialog.
 */
package app.callbacks;
import com.ixlatra.malayalambengalitranslator.DismissDialogListener;

import androidx.appcompat.app.AlertDialog;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import app.listener.ItemClickListener;

public final class LessonRemoveListener implements ItemClickListener {
    public final YourLessonsAdapter adapter;

    public LessonRemoveListener(YourLessonsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int index) {
        Lesson lesson = adapter.activity.lessons.get(index);
        // A null entry at the index shows no dialog at all.
        if (lesson != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            YourLessonsActivity activity = adapter.activity;
            // The remove_lesson string is used as a format pattern, and its placeholder receives
            // the lesson title.
            builder.setMessage(String.format(activity.getString(R.string.remove_lesson), lesson.title));
            builder.setPositiveButton(adapter.activity.getResources().getString(R.string.ok_button),
                    new LessonDeleteClickListener(adapter, lesson));
            builder.setNegativeButton(adapter.activity.getResources().getString(R.string.cancel_button),
                    new DismissDialogListener());
            // builder.show() creates and displays the dialog in one call and returns it, which
            // gives the activity a handle on the open dialog.
            activity.deleteDialog = builder.show();
        }
    }
}
