/*
 * When a suggestion is tapped, the string at that position in suggestions is written into the
 * view's definitionEdit, and the field's resulting text is copied into word.translateText.
 * Positions must match the adapter's entry order.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final DefinitionItemView.TranslateTask owner;
    public final ArrayList suggestions;

    public SuggestionClickListener(DefinitionItemView.TranslateTask owner, ArrayList suggestions) {
        this.owner = owner;
        this.suggestions = suggestions;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String pickedSuggestion = (String) suggestions.get(position);
        owner.viewRef.get().definitionEdit.setText(pickedSuggestion);
        owner.viewRef.get().word.translateText = owner.viewRef.get().definitionEdit.getText().toString();
    }
}
