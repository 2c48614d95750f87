/*
 * Opens the lesson editor for the tapped lesson in the lessons list, passing the lesson's id as
 * the LESSON_ID extra.
 */
package app.callbacks;

import android.content.Intent;

import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;

import app.listener.ItemClickListener;

public final class LessonOpenListener implements ItemClickListener {
    public final YourLessonsAdapter adapter;

    public LessonOpenListener(YourLessonsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int index) {
        Intent lessonUpdateIntent = new Intent(adapter.activity, UpdateLessonActivity.class);
        // A null entry at that index sends -1 as the id instead.
        lessonUpdateIntent.putExtra("LESSON_ID",
                adapter.activity.lessons.get(index) != null ?
                        adapter.activity.lessons.get(index).lessonId : -1);
        // CLEAR_TOP closes any activities above an existing editor instance in the task. NEW_TASK
        // starts the editor in a new task or brings its existing task forward.
        lessonUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lessonUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.activity.startActivity(lessonUpdateIntent);
    }
}
