package helpers;

import com.ixlatra.malayalambengalitranslator.ImageFlashCardActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import java.util.ArrayList;

/**
 * Appends the next page of lessons matching the picker's search text to the image flash cards'
 * lesson dropdown and takes the loading footer away.
 */
public final class LessonPageLoader implements Runnable {
    public static final int PAGE_SIZE = 15;
    public final ImageFlashCardActivity activity;
    public final int page;

    public LessonPageLoader(ImageFlashCardActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        activity.lessonListView.removeFooterView(activity.loadingProgressBar);
        ArrayList<Lesson> newItems = activity.wordDatabase.searchLessons((page - 1) * PAGE_SIZE, PAGE_SIZE,
                activity.lessonSearchEdit.getText().toString());
        activity.lessons.addAll(newItems);
        activity.lessonAdapter.notifyDataSetChanged();
        activity.loadingMore = false;
    }
}
