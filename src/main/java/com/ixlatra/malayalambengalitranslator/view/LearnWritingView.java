/*
 * Writing exercise view that inflates a word label, a next button and a text field for the
 * learner's definition. Only the text field is kept as a field. getAnswer wraps the typed text as
 * the translated text of a new Word.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;

/**
 * Layout for writing word definition
 */
public class LearnWritingView extends LinearLayout {
    /**
     * The only inflated view kept after construction; getAnswer reads its text.
     */
    public EditText answerEdit;

    public LearnWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate( R.layout.learn_writing_view, this, true);

        TextView word = (TextView) layout.findViewById( R.id.tv_word );
        Button next = (Button) layout.findViewById( R.id.btn_next_question );
        answerEdit = (EditText) layout.findViewById(R.id.edt_definition);
    }

    public TestItem getAnswer() {
        TestItem item = new TestItem();
        Word word = new Word();
        // The typed text is stored untrimmed as the Word's translated text.
        word.setTranslatedText(answerEdit.getText().toString());
        // No question Word is attached, so the item carries only the learner's answer.
        item.question = null;
        item.answer = word;
        // there is no question to check the answer against
        throw null;
    }

    public LearnWritingView(){
        super(null);
    }
}
