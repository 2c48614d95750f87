/*
 * Writing test view. The learner types a translation into answerEdit, and getAnswer scores it
 * against correctWord's translated text. wordView and correctWord are exposed for the caller to
 * fill.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;

/**
 * Layout for writing word definition
 */
public class WritingTestView extends LinearLayout {
    public EditText answerEdit;
    public TextView wordView;
    /**
     * Must be set before getAnswer, which reads it without a null check.
     */
    public Word correctWord;

    public WritingTestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate( R.layout.writing_test_view, this, true);

        wordView = (TextView) layout.findViewById( R.id.tv_word );
        answerEdit = (EditText) layout.findViewById(R.id.edt_definition);
    }

    /**
     * Wraps the typed text in a new Word as its translated text and scores it against correctWord.
     */
    public TestItem getAnswer() {
        TestItem item = new TestItem();
        Word word = new Word();
        word.setTranslatedText(answerEdit.getText().toString());
        item.question = correctWord;
        item.answer = word;
        // Only the stored translation is trimmed. For example, a stored " hello " matches a typed
        // "hello", but a typed "hello " does not. A null translation always scores false.
        item.answered =  correctWord.getTranslatedText() != null ? correctWord.getTranslatedText().trim().contentEquals(answerEdit.getText().toString()) : false;
        item.position = 2;
        return item;
    }

    public WritingTestView(){
        super(null);
    }
}
