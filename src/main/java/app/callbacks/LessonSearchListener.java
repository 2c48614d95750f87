/*
 * Keeps the lesson picker in step with the search box. Each text change or submit reloads
 * activity.lessonList from the database search for the query, rebuilds the title strings in the
 * shared items list and tells the array adapter to redraw. As a result, lessonList and items stay
 * index-aligned, which LessonDefinitionClickListener relies on when it maps a clicked position
 * back to a Lesson.
 */
package app.callbacks;

import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;

import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import java.util.ArrayList;
import java.util.List;

public final class LessonSearchListener implements SearchView.OnQueryTextListener {
    public final UpdateLessonActivity activity;
    public final List items;
    public final ArrayAdapter adapter;

    public LessonSearchListener(UpdateLessonActivity activity, ArrayList items, ArrayAdapter adapter) {
        this.activity = activity;
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        activity.lessonList.clear();
        activity.lessonList.addAll(activity.lessonDatabase.searchLessons(
                0, -1, query));
        // The titles are gathered into an array first, and items is cleared and refilled
        // afterwards.
        String[] lessonTitles = new String[activity.lessonList.size()];
        for (int i = 0 ; i < activity.lessonList.size(); i++) {
            // Formatting with "%s" turns a null title into the text "null" rather than failing.
            lessonTitles[i] = String.format("%s", ((Lesson) activity.lessonList.get(i)).title);
        }
        items.clear();
        for (String title : lessonTitles) {
            items.add(title);
        }
        adapter.notifyDataSetChanged();
        // Returning false leaves the SearchView to its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit repeats the same reload as a text change, so pressing the search key refreshes
        // the list for the final query.
        activity.lessonList.clear();
        activity.lessonList.addAll(activity.lessonDatabase.searchLessons(
                0, -1, query));
        String[] lessonTitles = new String[activity.lessonList.size()];
        // Fill title data
        for (int i = 0 ; i < activity.lessonList.size(); i++) {
            lessonTitles[i] = String.format("%s", ((Lesson) activity.lessonList.get(i)).title);
        }
        items.clear();
        for (String title : lessonTitles) {
            items.add(title);
        }
        adapter.notifyDataSetChanged();
        // Returning false lets the SearchView carry out its default submit action.
        return false;
    }
}
