package com.ixlatra.malayalambengalitranslator.view;

import android.os.AsyncTask;
import android.view.View;

/**
 * Listener that detects when the definition EditText in a DefinitionItemView
 * gains or loses focus.
 */
public final class DefinitionFocusHandler implements View.OnFocusChangeListener {
    public final DefinitionItemView definitionItem;

    public DefinitionFocusHandler(DefinitionItemView definitionItem) {
        this.definitionItem = definitionItem;
    }

    /**
     * A new TranslateTask per focus gain, since an AsyncTask cannot be executed twice; it gets the
     * current text, the language id and the translate id.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // definitionItem.word must be non-null here, or reading its ids fails.
        if (hasFocus) {
            // EditText gained focus, give suggestions
            definitionItem.translateTask = definitionItem.new TranslateTask(definitionItem);
            definitionItem.translateTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    definitionItem.wordEdit.getText().toString(),
                    definitionItem.word.getFromLanguage(),
                    definitionItem.word.getToLanguage());
        } else {
            // EditText lost focus, hide suggestions
            definitionItem.suggestList.setVisibility(View.GONE);
        }
    }
}
