/*
 * Handles picking a lesson from the lesson select list for one definition. It saves the word into
 * that lesson, stamped with the current time, then removes the definition's view from the screen
 * and from the activity's list, and closes the dialog.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

import app.db.TranslatorDatabase;

import java.util.Date;

public final class LessonDefinitionClickListener implements AdapterView.OnItemClickListener {
    public final UpdateLessonActivity activity;
    public final Word word;
    public final DefinitionItemView itemView;

    public LessonDefinitionClickListener(UpdateLessonActivity activity, Word word, DefinitionItemView itemView) {
        this.activity = activity;
        this.word = word;
        this.itemView = itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Add word to selected lesson
        TranslatorDatabase lessonDatabase = activity.lessonDatabase;
        Word word = this.word;
        // The click position indexes lessonList directly, so that list must be in the same order
        // as the rows shown. LessonSearchListener keeps it that way. The cast assumes the list
        // holds Lesson objects.
        Lesson lesson = (Lesson) activity.lessonList.get(position);
        lessonDatabase.getWritableDatabase();
        // new Date().getTime() stamps the saved word with the current time in epoch milliseconds.
        lessonDatabase.saveWord(lesson.lessonId, word.id, word.inputText,
                word.translateText, word.fromLanguage, word.toLanguage, new Date().getTime(),
                word.pronunciation, word.imageUri);

        // Remove definition item
        activity.definitionsLayout.removeView(itemView);
        // Both the layout and definitionViews are pruned, so the activity's list of views stays in
        // step with what is on screen.
        activity.definitionViews.remove(itemView);
        activity.lessonSelectDialog.dismiss();
    }
}
