/*
 * Handles the confirm dialog's choice of a lesson for a favorite. It moves the favorite's history
 * record into that lesson, drops it from the on-screen favorites and lowers the counter.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.FavoriteActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import app.db.HistoryItem;
import app.db.LessonOption;
import dialogs.ConfirmDialog;
import dialogs.DialogResult;
import dialogs.ImageClickListener;

public final class FavoriteDeleteConfirmListener implements ImageClickListener<LessonOption> {
    public final FavoriteActivity activity;
    public final HistoryItem favoriteItem;

    public FavoriteDeleteConfirmListener(FavoriteActivity activity, HistoryItem favoriteItem) {
        this.activity = activity;
        this.favoriteItem = favoriteItem;
    }

    @Override
    public void onResult(ConfirmDialog dialog, DialogResult item) {
        // The cast assumes the dialog delivers a LessonOption. Its id, name and image become the
        // target Lesson's id, title and icon.
        LessonOption result = (LessonOption) item;
        Lesson selectedLesson = new Lesson();
        selectedLesson.lessonId = result.id;
        selectedLesson.title = result.name;
        selectedLesson.iconUri = result.image;
        activity.historyDb.moveHistoryToLesson(favoriteItem, selectedLesson);
        // The database move runs first, then the in-memory list and adapter are updated, so the
        // row disappears only after the record has been moved.
        activity.favorites.remove(favoriteItem);
        activity.adapter.notifyDataSetChanged();
        activity.totalCount--;
        activity.counterView.setText(activity.getResources().getString(R.string.counter,
                activity.totalCount));
        // The dialog is dismissed last, after the counter text has been refreshed.
        dialog.dismiss();
    }
}
