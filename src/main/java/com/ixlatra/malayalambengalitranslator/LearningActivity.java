/*
 * Runs a multiple-choice quiz over the words of one lesson. onCreate loads the lesson's words from
 * TranslatorDatabase, shuffles them and shows the first one through showCurrentItem, which reuses
 * a single ChoiceTestView. Each answer comes back through onAnswerSelected, which tallies correct
 * and wrong answers and moves to the next word; after the last word it swaps the quiz for a finish
 * panel showing a percentage. The restart button resets the counters and index and reshuffles the
 * same list. AdManager decides which one of two banner views stays in the layout, and the
 * lifecycle methods pause, resume and release the AdMob view and the database.
 */
package com.ixlatra.malayalambengalitranslator;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import translator.util.AdManager;
import app.callbacks.LearningBannerListener;
import app.callbacks.LearningLayoutTransition;
import com.google.android.gms.ads.AdView;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.ChoiceTestView;
import com.startapp.sdk.ads.banner.Banner;
import app.db.TranslatorDatabase;
import view.listener.ChoiceTestAnswerListener;

import java.util.ArrayList;
import java.util.Collections;

public class LearningActivity extends TTMABaseActivity implements ChoiceTestAnswerListener {
    public int correctCount = 0;
    public int wrongCount = 0;
    public Button restartButton;
    public TextView progressText;
    public TextView resultText;
    public LinearLayout contentLayout;
    public LinearLayout finishLayout;
    public ArrayList<Word> words;
    public int currentIndex;
    public int lessonId;
    public TranslatorDatabase database;
    public ProgressBar progressBar;
    public TextView progressPercentText;
    public ScrollView contentScroll;
    public AdView adView;
    public Banner startAppAdView;
    public RelativeLayout learningLayout;
    public AdManager adManager = null;
    public ChoiceTestView choiceTestView = null;

    /**
     * Builds the ChoiceTestView on the first call only, clearing contentLayout first, and reuses
     * it for every later word. It needs a non-empty words list and an in-range currentIndex,
     * because words.get throws otherwise. The progress text is 1-based, so index 0 of 10 words is
     * shown with the values 1 and 10.
     */
    public final void showCurrentItem() {
        if (choiceTestView == null) {
            contentLayout.removeAllViews();
            choiceTestView = new ChoiceTestView(this, database, true);
            choiceTestView.answerListener = this;
            contentLayout.addView(choiceTestView);
        }

        choiceTestView.show(words.get(currentIndex));
        progressText.setText(String.format(getString(R.string.learning_write_progress),
            currentIndex + 1, words.size()));
    }

    @Override
    public void onAnswerSelected(TestItem choice) {
        // An answered flag of true is counted as a correct answer, and false as a wrong one.
        if (choice.answered) {
            correctCount++;
        } else {
            wrongCount++;
        }

        // With 10 words, answers at indexes 0 to 8 advance to the next word, and the answer at
        // index 9 ends the run.
        if (currentIndex < words.size() - 1) {
            currentIndex++;
            showCurrentItem();
        } else {
            finishLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);

            progressText.setText(getString(R.string.learning_finish));

            // Ties count as a good result, so 5 correct and 5 wrong shows the good message.
            if (correctCount < wrongCount) {
                resultText.setText(getString(R.string.learning_write_result_bad));
            } else {
                resultText.setText(getString(R.string.learning_write_result_good));
            }

            // The count is multiplied by the double 100d before dividing, so integer division
            // cannot truncate the result to 0. For example, 7 correct out of 9 gives 77.7, which
            // the cast cuts down to 77. The divisor is at least 1 here, since the answer that led
            // to this branch has already been counted.
            int percent = (int) ((correctCount * 100d) / (correctCount + wrongCount));
            progressBar.setProgress(percent);
            // The format "%d %%" renders the value as, for example, "77 %".
            progressPercentText.setText(String.format("%d %%", percent));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        contentLayout = (LinearLayout) findViewById(R.id.ll_learning_content);
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish_learning);
        contentScroll = (ScrollView) findViewById(R.id.sv_learning_content);

        adManager = new AdManager(this);

        adView = (AdView) findViewById(R.id.adView);
        startAppAdView = (Banner) findViewById(R.id.startappAdView);
        learningLayout = (RelativeLayout) findViewById(R.id.rl_learning);

        // Only one of the two banners stays in the layout
        if (adManager.isStartApp()) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if (learningLayout != null) {
                    learningLayout.removeView(adView);
                }
            }

            if (startAppAdView != null) {
                startAppAdView.setBannerListener(new LearningBannerListener(this));
            }
        } else {
            if (adView != null) {
                adView.loadAd(adManager.adRequest);
                adView.setAdListener(new LearningLayoutTransition(this));
                adView.setVisibility(View.VISIBLE);
            }

            if (startAppAdView != null) {
                startAppAdView.setVisibility(View.GONE);
                if (learningLayout != null) {
                    learningLayout.removeView(startAppAdView);
                }
            }
        }

        database = new TranslatorDatabase(getApplicationContext());
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        restartButton = (Button) findViewById(R.id.btn_restart);
        progressText = (TextView) findViewById(R.id.tv_progress);
        resultText = (TextView) findViewById(R.id.tv_result);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressPercentText = (TextView) findViewById(R.id.text_view_progress);

        // Falls back to lesson 1 when the intent carries no LESSON_ID extra.
        lessonId = getIntent().getIntExtra("LESSON_ID", 1);

        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        words = database.listWordsInLesson(lessonId);
        // The words are shuffled so each run asks them in a different order.
        Collections.shuffle(words);
        currentIndex = 0;

        // This must run after database and words are set, because the first call builds
        // ChoiceTestView with database and reads words.
        showCurrentItem();

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting both counters keeps the next run's percentage from mixing in earlier
                // answers. The existing ChoiceTestView is kept, so showCurrentItem only swaps the
                // word.
                wrongCount = 0;
                correctCount = 0;
                finishLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.VISIBLE);
                currentIndex = 0;
                Collections.shuffle(words);
                showCurrentItem();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes the database that was opened in onCreate.
        if (database != null) {
            database.close();
        }

        if (adView != null) {
            // Drops the listener that was built with this activity before the view is destroyed.
            adView.setAdListener(null);
            if (learningLayout != null) {
                learningLayout.removeView(adView);
            }
            adView.destroy();
        }

        if (startAppAdView != null) {
            startAppAdView.setBannerListener(null);
            if (learningLayout != null) {
                learningLayout.removeView(startAppAdView);
            }
        }

        adManager.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // In the StartApp branch adView is removed from the layout, but the field still holds it,
        // so it is still paused and resumed here.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

}
