/*
 * Builds a multiple-choice question for a word: the word itself plus up to three other words of
 * its lesson with different translations, shuffled into radio buttons. Button ids are 1-based
 * positions in choices, so getChosenWord maps the checked id back to a Word, and getAnswer wraps
 * question, pick and correctness into a TestItem. In learning mode, checking a button opens the
 * result dialog at once through showResult; otherwise the caller reads getAnswer when it needs it.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.db.TranslatorDatabase;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.util.ArrayList;
import java.util.Collections;

import view.listener.ChoiceTestAnswerListener;
import view.listener.ChoiceTestDismissListener;

/**
 * A multiple-choice question: a term and up to four meanings from its lesson, one of them its
 * own. In learning mode a pick is answered at once in a dialog; in a quiz the pick is read with
 * getAnswer.
 */
public class ChoiceTestView extends LinearLayout {
    public static final int CHOICE_COUNT = 4;
    public TranslatorDatabase database;
    public boolean learningMode;
    public ChoiceTestAnswerListener answerListener;
    public TextView questionText;
    public RadioGroup choiceGroup;
    public Word word;
    public ArrayList<Word> choices = new ArrayList<>();

    public ChoiceTestView(Context context, TranslatorDatabase database, boolean learningMode) {
        super(context);
        this.database = database;
        this.learningMode = learningMode;
        LayoutInflater.from(context).inflate(R.layout.choice_test_view, this, true);
        questionText = findViewById(R.id.tv_our_question);
        choiceGroup = findViewById(R.id.rg_choices);
    }

    public void show(Word word) {
        this.word = word;
        questionText.setText(word.inputText);
        choices.clear();
        choices.add(word);
        ArrayList<Word> others = database.listWordsInLesson(word.lessonId);
        // Shuffling first means each call draws a random set of distractors.
        Collections.shuffle(others);
        for (Word other : others) {
            // Stops at four including the word itself; a lesson with fewer qualifying words gives
            // fewer buttons.
            if (choices.size() == CHOICE_COUNT) break;
            // Skips the word itself, words without a translation and words whose translation
            // equals the right one, so only one button shows the correct text.
            if (other.id != word.id && other.translateText != null && !other.translateText.equals(word.translateText))
                choices.add(other);
        }
        Collections.shuffle(choices);
        // Detached first and set again only in learning mode, so in a quiz a pick opens no dialog.
        choiceGroup.setOnCheckedChangeListener(null);
        choiceGroup.removeAllViews();
        for (int i = 0; i < choices.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1 because a RadioGroup reports -1 for no selection, and getChosenWord
            // treats ids of 0 or below as none. For example, the third button gets id 3 and maps
            // back to choices.get(2).
            button.setId(i + 1);
            button.setText(choices.get(i).translateText);
            choiceGroup.addView(button);
        }
        if (learningMode) choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId != -1) showResult();
        });
    }

    public void setWord(Word word) {
        show(word);
    }

    public Word getChosenWord() {
        int checked = choiceGroup.getCheckedRadioButtonId();
        // With nothing picked, an empty Word with a null translation is returned, which getAnswer
        // never counts as right.
        return checked > 0 ? choices.get(checked - 1) : new Word();
    }

    public TestItem getAnswer() {
        TestItem item = new TestItem();
        item.question = word;
        item.answer = getChosenWord();
        // Correctness compares translations, not ids; show keeps out other choices with the same
        // translation, so only the word's own button can match.
        item.answered = word.translateText != null && word.translateText.equals(item.answer.translateText);
        item.position = 1;
        return item;
    }

    /** Tells whether the pick was right; closing the dialog hands the answer on. */
    public void showResult() {
        boolean right = getAnswer().answered;
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(right ? getContext().getString(R.string.learning_write_result_good)
                        : String.format(getContext().getString(R.string.choice_answer_was), word.translateText))
                .setCancelable(false)
                .setView(R.layout.choice_result_button)
                .create();
        dialog.show();
        // The OK button is looked up only after show, because the dialog's view exists only from
        // then on.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new ChoiceTestDismissListener(this, dialog));
    }
}
