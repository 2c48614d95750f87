/*
 * Runs a memory-style matching board for one lesson: the words of the lesson id in the intent are
 * read once, and each round is set up through the same Restart listener that the result dialog's
 * button uses. Taps go to select, which keeps at most one pending card; the second tap counts a
 * move and either removes both cards or counts a mistake. After every move the counters are
 * redrawn through updateRunnable, and when correctCount reaches pairCount the dialog shows the
 * totals.
 */
package com.ixlatra.malayalambengalitranslator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.MatchGameBackListener;
import app.callbacks.MatchGameCancelListener;
import app.callbacks.MatchGameRestartListener;
import app.db.TranslatorDatabase;

import com.ixlatra.malayalambengalitranslator.model.Word;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Twelve buttons hold up to six term/definition pairs of a lesson; picking the two halves of a
 * pair takes them off the board. Correct, wrong and move counters run until the board is clear,
 * then a dialog offers Restart or leave.
 */
public class MatchGameActivity extends TTMABaseActivity {
    /**
     * Position in this array is the card index used by cardAvailable, buttons and cardTexts.
     */
    public static final int[] BUTTON_IDS = {R.id.btn_match_1, R.id.btn_match_2, R.id.btn_match_3,
            R.id.btn_match_4, R.id.btn_match_5, R.id.btn_match_6, R.id.btn_match_7, R.id.btn_match_8,
            R.id.btn_match_9, R.id.btn_match_10, R.id.btn_match_11, R.id.btn_match_12};

    /**
     * A round ends once correctCount equals pairCount.
     */
    public int correctCount, wrongCount, moveCount, pairCount;
    public ArrayList<Word> words = new ArrayList<>();
    public ArrayList<Word> matchWords = new ArrayList<>();
    /**
     * select ignores any card marked false here.
     */
    public boolean[] cardAvailable = new boolean[12];
    public Button[] buttons = new Button[12];
    /** Each term with its definition. */
    public HashMap<String, String> pairs = new HashMap<>();
    /**
     * The label of each card, by card index; pairs is looked up with these texts.
     */
    public ArrayList<String> cardTexts = new ArrayList<>();
    /**
     * -1 means no card is picked.
     */
    public int firstSelection = -1, secondSelection = -1;
    public Handler handler = new Handler(Looper.getMainLooper());
    public TextView correctText, wrongText, moveText;
    public AlertDialog resultDialog;
    public TextView resultText;
    /**
     * Redraws all three counters from the current fields; select posts it after each move.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            correctText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
            wrongText.setText(String.format(getString(R.string.incorrect_answer_count), wrongCount));
            moveText.setText(String.format(getString(R.string.match_moves), moveCount));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_game);
        correctText = findViewById(R.id.tv_correct);
        wrongText = findViewById(R.id.tv_mistake);
        moveText = findViewById(R.id.tv_moves);
        findViewById(R.id.img_back).setOnClickListener(new MatchGameBackListener(this));
        for (int i = 0; i < 12; i++) {
            final int index = i;
            buttons[i] = findViewById(BUTTON_IDS[i]);
            buttons[i].setOnClickListener(v -> select(index));
        }
        TranslatorDatabase database = new TranslatorDatabase(this);
        // A missing LESSON_ID reads lesson 0. The database is closed as soon as the words are
        // loaded.
        words = database.listWordsInLesson(getIntent().getIntExtra("LESSON_ID", 0));
        database.close();

        View resultView = LayoutInflater.from(this).inflate(R.layout.match_game_result_dialog, null);
        resultText = resultView.findViewById(R.id.tv_result);
        // The dialog is built once and shown again at the end of each round.
        resultDialog = new AlertDialog.Builder(this).setView(resultView).create();
        resultDialog.setOnCancelListener(new MatchGameCancelListener(this, resultDialog));
        MatchGameRestartListener restart = new MatchGameRestartListener(this, resultDialog);
        resultView.findViewById(R.id.btn_restart).setOnClickListener(restart);
        resultView.findViewById(R.id.btn_cancel).setOnClickListener(new MatchGameBackListener(this));
        // Called directly with a null view so that the first round starts through the same
        // listener as the Restart button.
        restart.onClick(null);
    }

    /** The first tap picks a card; the second one scores the pair. */
    public void select(int index) {
        // Tapping the already selected card again does not deselect it, and removed cards do
        // nothing.
        if (!cardAvailable[index] || index == firstSelection) return;
        if (firstSelection == -1) {
            firstSelection = index;
            buttons[index].setBackgroundResource(R.drawable.lesson_selected_background);
            return;
        }
        secondSelection = index;
        moveCount++;
        String first = cardTexts.get(firstSelection), second = cardTexts.get(secondSelection);
        // Pairs are keyed by term, so both directions are checked. If the definition is tapped
        // first, pairs.get(first) is null, but pairs.get(second) equals first, so the match
        // counts.
        if (second.equals(pairs.get(first)) || first.equals(pairs.get(second))) {
            correctCount++;
            for (int card : new int[]{firstSelection, secondSelection}) {
                cardAvailable[card] = false;
                buttons[card].setEnabled(false);
                buttons[card].setText("");
                buttons[card].setBackgroundResource(R.drawable.match_grid_invisible);
            }
        } else {
            wrongCount++;
            // Only the first card was highlighted, so only its background is reset.
            buttons[firstSelection].setBackgroundResource(R.drawable.lesson_corner);
        }
        firstSelection = -1;
        secondSelection = -1;
        handler.post(updateRunnable);
        // With six pairs on the board, the sixth correct match opens the dialog with the correct,
        // wrong and move totals.
        if (correctCount == pairCount) {
            resultText.setText(String.format(getString(R.string.match_result), correctCount, wrongCount, moveCount));
            resultDialog.show();
        }
    }
}
