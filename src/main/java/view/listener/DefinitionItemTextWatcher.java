/*
 * Keeps the bound word's translateText in step with the edit field. It copies the whole text after
 * each change.
 */
package view.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

public final class DefinitionItemTextWatcher implements TextWatcher {

    public final DefinitionItemView view;

    public DefinitionItemTextWatcher(DefinitionItemView view) {
        this.view = view;
    }

    /**
     * Only afterTextChanged acts; this callback and onTextChanged are empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // With no word bound, edits are not stored anywhere.
        if (view.word != null) {
            view.word.translateText = s.toString();
        }
    }

}
