/*
 * Opens the lesson selection dialog of the owning UpdateLessonActivity for this definition item.
 * Before showing it, the listener binds the activity's shared lesson list to this item's word. It
 * does nothing when the view has no lesson activity or no selected item.
 */
package view.listener;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

import app.callbacks.LessonDefinitionClickListener;

public final class UpdateLessonSelectListener implements View.OnClickListener {

    public final DefinitionItemView view;

    public UpdateLessonSelectListener(DefinitionItemView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.lessonActivity == null) {
            return;
        }

        // The word is read at click time, so the dialog works on whatever word the view holds now.
        UpdateLessonActivity activity = view.lessonActivity;
        Word word = view.word;

        // the lesson picker is only shown when an item is selected
        if (view.getSelectedItem() == null) {
            return;
        }

        // Replaces any item listener already on the shared list, so the next lesson pick applies
        // to this view's word and no earlier item's.
        activity.lessonListView.setOnItemClickListener(new LessonDefinitionClickListener(activity, word, view));
        activity.lessonSelectDialog.show();
    }

}
