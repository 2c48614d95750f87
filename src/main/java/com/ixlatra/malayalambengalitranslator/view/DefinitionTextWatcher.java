/*
 * Text watcher that stores the finished text of each edit on the item's Word and then restarts a
 * background image search for that text in the Word's source language. Before each new search
 * starts, the previous one is cancelled.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener that detects when the definition EditText in a DefinitionItemView's
 * text changes.
 */
public final class DefinitionTextWatcher implements TextWatcher {
    public final DefinitionItemView definitionItem;

    public DefinitionTextWatcher(DefinitionItemView definitionItem) {
        this.definitionItem = definitionItem;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made before a Word is attached are ignored, so nothing is stored and no search
        // starts.
        if (definitionItem.word == null)
            return;

        definitionItem.word.setInputText(
                s.toString());

        // cancel(true) may also interrupt the running background thread. Without it, searches for
        // earlier text would keep running alongside the new one.
        if (definitionItem.imageSearchTask != null) {
            // Kill previously started task
            definitionItem.imageSearchTask.cancel(true);
        }

        String iso = definitionItem.word.getFromLanguage();
        // Start image search
        definitionItem.imageSearchTask
                = definitionItem.new ImageSearchTask(definitionItem);
        // Runs on the shared thread pool instead of the serial default, so it does not queue
        // behind other AsyncTasks. The arguments are the text and then the language code.
        definitionItem.imageSearchTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, s.toString(),
                iso);
    }
}
