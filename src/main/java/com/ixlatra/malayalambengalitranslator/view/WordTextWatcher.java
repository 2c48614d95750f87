/*
 * After each edit of the word field, stores the text in itemView.word.inputText and starts a fresh
 * ImageSearchTask on the thread pool with that text and word.fromLanguage. Edits made while word
 * is null are ignored.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import com.ixlatra.malayalambengalitranslator.model.Word;

public final class WordTextWatcher implements TextWatcher {
    public final DefinitionItemView itemView;

    public WordTextWatcher(DefinitionItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        Word word = itemView.word;
        if (word != null) {
            word.inputText = editable.toString();
            // Any earlier search is cancelled before its replacement starts.
            if (itemView.imageSearchTask != null) itemView.imageSearchTask.cancel( true);
            String bengaliWord = itemView.word.fromLanguage;
            itemView.imageSearchTask = itemView.new ImageSearchTask(itemView);

            itemView.imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editable.toString(), bengaliWord);
        }
    }
}
