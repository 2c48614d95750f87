/*
 * Appends one page of search results to the lesson list. It removes the loading footer, asks the
 * database for up to 15 lessons that match the search box text, copies each result into a new
 * Lesson, refreshes the adapter and clears the loading flag.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.LessonDetailActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import java.util.ArrayList;

public final class LessonPageLoader implements Runnable {

    public final LessonDetailActivity activity;
    public final int page;

    public LessonPageLoader(LessonDetailActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        // This touches views and the list adapter, so it has to run on the main thread.
        activity.lessonListView.removeFooterView(activity.progressBar);
        // pages hold 15 lessons each
        ArrayList<Lesson> newItems = activity.database.searchLessons((page - 1) * 15,
                15, activity.searchView.getQuery().toString());
        for (int i = 0; i < newItems.size(); i++) {
            // Only id, title and icon are carried into the list entries.
            Lesson lesson = new Lesson();
            lesson.lessonId = (newItems.get(i)).lessonId;
            lesson.title = (newItems.get(i)).title;
            lesson.iconUri = (newItems.get(i)).iconUri;
            activity.lessons.add(lesson);
        }
        activity.lessonAdapter.notifyDataSetChanged();
        activity.isLoadingMore = false;
    }
}
