package app.callbacks;

import com.ixlatra.malayalambengalitranslator.FavoriteActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import app.db.HistoryItem;
import app.db.LessonOption;

/**
 * Moves a favorite into the lesson the user picks, then updates the list and the selection count.
 */
public final class FavoriteDeleteConfirmListener implements c8.d_2<LessonOption> {
    public final FavoriteActivity activity;
    public final HistoryItem favoriteItem;

    public FavoriteDeleteConfirmListener(FavoriteActivity activity, HistoryItem favoriteItem) {
        this.activity = activity;
        this.favoriteItem = favoriteItem;
    }

    @Override
    public void a(c8.b_2 dialog, c8.e_2 item) {
        LessonOption result = (LessonOption) item;
        // A Lesson is built from the option, because moveHistoryToLesson takes a Lesson.
        Lesson selectedLesson = new Lesson();
        selectedLesson.id = result.id;
        selectedLesson.title = result.name;
        selectedLesson.description = result.description;
        activity.lessonDatabase.moveHistoryToLesson(favoriteItem, selectedLesson);
        activity.favorites.remove(favoriteItem);
        activity.favoritesAdapter.d();
        // The moved item counted as selected, so the counter drops by one and the label is
        // refreshed.
        activity.selectedCount--;
        activity.selectedCounterText.setText(activity.getResources().getString(R.string.counter,
                activity.selectedCount));
        dialog.dismiss();
    }
}
