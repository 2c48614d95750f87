package com.ixlatra.malayalambengalitranslator.view;

import android.os.AsyncTask;
import android.view.View;

/**
 * Listener that detects when the definition EditText in a DefinitionItemView
 * gains or loses focus.
 */
public final class DefinitionFocusListener implements View.OnFocusChangeListener {
    public final DefinitionItemView definitionItem;

    public DefinitionFocusListener(DefinitionItemView definitionItem) {
        this.definitionItem = definitionItem;
    }

    /**
     * A fresh TranslateTask is created on each focus gain because an AsyncTask runs only once; it
     * receives the typed text, the source language id and the target translate id.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Needs definitionItem.word to be set, or reading its ids fails.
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
