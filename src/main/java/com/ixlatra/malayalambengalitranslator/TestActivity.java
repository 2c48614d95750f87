/*
 * Runs a timed vocabulary quiz for one lesson. onCreate loads the lesson's words from
 * TranslatorDatabase, shuffles them, keeps up to the requested number, and shows them one at a
 * time through a choice or writing view picked at random for each question. Every answer, whether
 * it comes from the next button or from the choice view's listener, goes to onAnswerSelected. That
 * method records it, counts it as correct or mistaken, and then either advances currentIndex or
 * switches to the finish panel with the score. A TimerRunnable reposts itself on the shared
 * Handler about every 10 ms to update the timer text until the quiz ends, the activity stops, or
 * it is destroyed.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import view.listener.ChoiceTestAnswerListener;

import com.google.android.gms.ads.AdView;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.ChoiceTestView;
import com.ixlatra.malayalambengalitranslator.view.WritingTestView;
import com.startapp.sdk.ads.banner.Banner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.callbacks.TestBannerListener;
import app.callbacks.TestLayoutTransition;
import app.db.TranslatorDatabase;
import translator.util.AdManager;

/**
 * Implements ChoiceTestAnswerListener so the cached ChoiceTestView can report answers straight to
 * onAnswerSelected. The public fields hold the views, quiz state and ad views that the listeners
 * and TimerRunnable read and change.
 */
public class TestActivity extends TTMABaseActivity implements ChoiceTestAnswerListener {
    /**
     * The view of the current question is whichever of these two is non-null; showQuestion sets
     * one and clears the other, and the next button reads the answer from it.
     */
    public ChoiceTestView choiceView;
    public WritingTestView writingView;
    public int correctCount = 0;
    public int mistakeCount = 0;

    /**
     * Timer counters: hundredths rises by one per tick and wraps at 100, adding one to minutes.
     * With ticks about 10 ms apart, minutes therefore advances about once per second and is shown
     * before an "s" suffix.
     */
    public int minutes = 0;
    public int hundredths = 0;
    public Handler handler = new Handler();
    public TimerRunnable timerRunnable = new TimerRunnable(this);

    public AdView adView;
    public Banner startAppBanner;
    public RelativeLayout testLayout;
    public Button nextButton;
    public LinearLayout finishLayout;
    public int lessonId;
    public boolean multiChoice;
    public boolean writingEnabled;
    public ArrayList<Word> lessonWords;

    public ImageView closeButton;
    public LinearLayout contentLayout;
    public TextView progressText;
    /**
     * questionCount is the number of questions requested in the intent; currentIndex indexes
     * testWords for the question being shown.
     */
    public int questionCount = 0;
    public int currentIndex;

    /**
     * Holds one TestItem per answered question, appended in onAnswerSelected and handed to
     * TestResultActivity as a parcelable list.
     */
    public ArrayList<TestItem> results = new ArrayList<>();

    public Button restartButton;
    public TextView correctText;
    public TextView mistakeText;

    public TextView timerText;
    public TextView resultText;
    public ProgressBar progressBar;
    public TextView percentText;
    public Button viewResultButton;
    public TranslatorDatabase dbHelper;
    public ArrayList<Word> testWords;


    public AdManager adManager = null;

    /**
     * Each question view is built on first use and reused for later questions; choiceView and
     * writingView then point at one of these.
     */
    public ChoiceTestView cachedChoiceView = null;
    public WritingTestView cachedWritingView = null;

    public Random random = new Random();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        nextButton = (Button) findViewById(R.id.btn_next_question);
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish_test);

        adManager = new AdManager(this);
        adView = (AdView) findViewById(R.id.adView);
        startAppBanner = (Banner) findViewById(R.id.startappAdView);

        nextButton.setVisibility(View.GONE);
        testLayout = (RelativeLayout) findViewById(R.id.rl_test);

        // When isAdmob() returns true, the AdView is hidden and detached and the StartApp Banner
        // is used; otherwise the AdView loads adManager.adRequest and the Banner is detached. In
        // both branches the remaining ad starts GONE, and finishLayout and nextButton drop their
        // ABOVE rule with nextButton pinned to the parent bottom, so they do not sit above an ad
        // that has not appeared yet. The ad's listener receives this activity.
        if(adManager.isAdmob()){
            if(adView != null){
                adView.setVisibility(View.GONE);
                if(testLayout != null) {
                    testLayout.removeView(adView);
                }
            }

            if(startAppBanner != null){
                ((RelativeLayout.LayoutParams)finishLayout.getLayoutParams())
                        .removeRule(RelativeLayout.ABOVE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nextButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ABOVE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_test);

                startAppBanner.setVisibility(View.GONE);

                nextButton.setVisibility(View.VISIBLE);

                startAppBanner.setBannerListener(new TestBannerListener(this));
            }

        } else{
            if(adView != null){
                adView.loadAd(adManager.adRequest);

                ((RelativeLayout.LayoutParams)finishLayout.getLayoutParams())
                        .removeRule(RelativeLayout.ABOVE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nextButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ABOVE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_test);

                adView.setVisibility(View.GONE);

                adView.setAdListener(new TestLayoutTransition(this));
            }
            if(startAppBanner != null){
                startAppBanner.setVisibility(View.GONE);
                if(testLayout != null) {
                    testLayout.removeView(startAppBanner);
                }
            }
        }



        dbHelper = new TranslatorDatabase(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        contentLayout = (LinearLayout) findViewById(R.id.ll_learning_content);

        restartButton = (Button) findViewById(R.id.btn_restart);

        LinearLayout timerLayout = (LinearLayout) findViewById(R.id.ll_timer);
        progressText = (TextView) findViewById(R.id.tv_test_progress);
        correctText = (TextView) findViewById(R.id.tv_correct);
        mistakeText = (TextView) findViewById(R.id.tv_mistake);
        timerText = (TextView) findViewById(R.id.tv_timer);
        resultText = (TextView) findViewById(R.id.tv_result);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentText = (TextView) findViewById(R.id.text_view_progress);
        viewResultButton = (Button) findViewById(R.id.btn_view_result);

        // Missing extras default to lesson 0, no question types and zero questions. With neither
        // type flag set, showQuestion's random.nextInt(0) throws, so at least one flag must be
        // true.
        lessonId = getIntent().getIntExtra("LESSON_ID",0);
        multiChoice = getIntent().getBooleanExtra("TEST_QUESTION_MULTI_CHOICE",false);

        writingEnabled = getIntent().getBooleanExtra("TEST_QUESTION_WRITING",false);
        questionCount = getIntent().getIntExtra("TEST_N_OF_QUESTION", 0);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, if a LessonDetailActivity is already in the task,
                // the activities above it, including this quiz, are closed rather than a new copy
                // being stacked on top.
                Intent detailIntent = new Intent(TestActivity.this,LessonDetailActivity.class);

                detailIntent.putExtra("LESSON_ID", lessonId);

                detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(detailIntent);
            }
        });

        viewResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent(TestActivity.this, TestResultActivity.class);
                // TestItem must be Parcelable for this extra; TestResultActivity reads the list
                // back under the same LIST_TEST_RESULT key.
                resultIntent.putParcelableArrayListExtra("LIST_TEST_RESULT",results);

                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(resultIntent);
            }
        });

        // Picks the questions by shuffling the lesson's words and taking the first questionCount,
        // or all of them when the lesson is smaller. For example, 20 words with a count of 5 give
        // 5 random words, and a count of 30 gives all 20; a count of 0 gives an empty list, and
        // showQuestion then shows nothing.
        lessonWords = dbHelper.listWordsInLesson(lessonId);
        Collections.shuffle(lessonWords);
        testWords = new ArrayList<>();
        if(questionCount <= lessonWords.size()){
            testWords.addAll(lessonWords.subList(0,questionCount));
        }
        else
            testWords.addAll(lessonWords);

        currentIndex = 0;
        showQuestion();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //record answer choice
                Animation tapAnim = AnimationUtils.loadAnimation(TestActivity.this, R.anim.fade_in);
                // The answer is read only when the fade-in ends, so the tap animation plays before
                // onAnswerSelected replaces the question view.
                v.startAnimation(tapAnim);

                tapAnim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // choiceView is checked first; when it is null the current question is a
                        // writing one, so writingView supplies the answer. With no question there
                        // is nothing to answer.
                        if (choiceView == null && writingView == null) return;
                        TestItem answer = choiceView != null ? choiceView.getAnswer() : writingView.getAnswer();
                        onAnswerSelected(answer);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart repeats onCreate's selection with a new shuffle and zeroed counters.
                // choiceView and writingView are cleared first, and showQuestion sets them again.
                choiceView = null;
                writingView = null;

                finishLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                Collections.shuffle(lessonWords);

                testWords.clear();

                if(questionCount <= lessonWords.size()){
                    testWords.addAll(lessonWords.subList(0,questionCount));
                }
                else
                    testWords.addAll(lessonWords);

                currentIndex = 0;
                mistakeCount = 0;
                correctCount = 0;
                results.clear();
                showQuestion();

                // The timer is zeroed and then posted again, because onAnswerSelected removed its
                // callbacks when the previous run finished.
                minutes = 0;
                hundredths = 0;

                handler.postDelayed(timerRunnable, 10);
            }
        });

        // Starts the timer loop; from here TimerRunnable reposts itself every 10 ms.
        handler.postDelayed(timerRunnable, 10);

    }

    @Override
    public final void onAnswerSelected(TestItem answer){
        // Every answer is stored and counted whichever view it came from, and answer.answered
        // decides between correct and mistake.
        results.add(answer);
        if(answer.answered)
            correctCount++;
        else
            mistakeCount++;

        // Advances while a later word remains. After the last word (index size-1) the quiz ends:
        // the timer stops and the finish panel shows the score.
        if(currentIndex < testWords.size() - 1){
            currentIndex++;
            showQuestion();
        }
        else{
            nextButton.setVisibility(View.GONE);
            handler.removeCallbacks(timerRunnable);

            contentLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);

            nextButton.setVisibility(View.GONE);

            // The sum is at least 1 here because this call has just counted an answer. For
            // example, 7 correct and 3 mistakes give (int)(100*7.0/10) = 70, and because the cast
            // truncates, 2 of 3 gives 66.
            int percent = (int)(100 * ((double)correctCount)/(correctCount + mistakeCount));
            progressBar.setProgress(percent);
            percentText.setText(String.format("%d %%",percent));
            correctText.setText(String.format(getString(R.string.learning_test_result_correct),correctCount));
            mistakeText.setText(String.format(getString(R.string.learning_test_result_mistake),mistakeCount));
            // A tie counts as a good result, since only strictly more mistakes than correct
            // answers show the bad message.
            if(correctCount < mistakeCount){
                resultText.setText(getString(R.string.learning_write_result_bad));
            }
            else{
                resultText.setText(getString(R.string.learning_write_result_good));
            }
        }
    }

    public final void showQuestion(){
// Tạo ngẫu nhiên kiểu câu hỏi, hoặc là nhiều câu chọn, hoặc viết thi vocab.
        int typeNumber = multiChoice ? 1 : 0;
        typeNumber += writingEnabled ? 1 : 0;
        // typeNumber counts the enabled types. With both on it is 2, and questionType is 0
        // (choice) or 1 (writing) at random; with only one on it is 1, questionType is always 0,
        // and the branches below map 0 to that single type. nextInt throws when typeNumber is 0.
        int questionType = random.nextInt(typeNumber);

        // Clears the previous question first, because the cached views are re-added every time and
        // a view can have only one parent.
        contentLayout.removeAllViews();

        // An index outside testWords, such as 0 with an empty list, leaves the content area empty
        // and the progress text unchanged.
        if(currentIndex >= 0 && currentIndex < testWords.size()){
            if(questionType == 0 && multiChoice){
                if(cachedChoiceView == null){
                    // answerListener points back at this activity, so the choice view can call
                    // onAnswerSelected itself as well as through the next button.
                    cachedChoiceView = new ChoiceTestView(this, dbHelper,false);
                    cachedChoiceView.answerListener = this;
                }

                contentLayout.addView(cachedChoiceView);
                cachedChoiceView.setWord(testWords.get(currentIndex));

                writingView = null;
                choiceView = cachedChoiceView;
            }
            else if(questionType == 0 && !multiChoice && writingEnabled
                    || questionType == 1 && writingEnabled){
                if(cachedWritingView == null){
                    cachedWritingView = new WritingTestView(this, null);
                }
                contentLayout.addView(cachedWritingView);
                // The word is assigned directly, and the prompt is set here to the term, whose
                // meaning is to be written, unlike the choice view, which receives its word
                // through setWord.
                cachedWritingView.correctWord = testWords.get(currentIndex);
                cachedWritingView.wordView.setText(cachedWritingView.correctWord.inputText);

                writingView = cachedWritingView;
                choiceView = null;
            }


            // Progress is 1-based; for example, the first of 10 questions is formatted with 1 and
            // 10.
            progressText.setText(String.format(getString(R.string.learning_test_progress),(currentIndex+1),testWords.size()));
            if(currentIndex < testWords.size()){
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public final void onDestroy() {
        // Closes the database helper, then removes the ad listeners set in onCreate, detaches the
        // ad views, destroys the AdView and releases adManager, all before super.onDestroy.
        if(dbHelper != null){
            dbHelper.close();
        }

        if (adView != null) {
            adView.setAdListener(null);
            if(testLayout != null) {
                testLayout.removeView(adView);
            }
            adView.destroy();
        }

        if(startAppBanner != null){
            startAppBanner.setBannerListener(null);

            if(testLayout != null) {
                testLayout.removeView(startAppBanner);
            }
        }

        adManager.release();

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Forwards the lifecycle to the AdView so it pauses and resumes together with the
        // activity.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // The timer goes on from where onStop left it, unless the quiz has finished.
        if (finishLayout.getVisibility() != View.VISIBLE) {
            handler.postDelayed(timerRunnable, 10);
        }
    }

    @Override
    public final void onStop() {
        // Stops the timer loop while the activity is not visible, so no pending tick is left to
        // update the text.
        if(timerRunnable != null && handler != null){
            handler.removeCallbacks(timerRunnable);
        }
        super.onStop();
    }


    /**
     * A static nested class holding only a WeakReference, so a post waiting on the Handler does
     * not keep a finished activity reachable.
     */
    public static final class TimerRunnable implements Runnable {
        public WeakReference<TestActivity> activityRef;

        public TimerRunnable(TestActivity context) {
            activityRef = new WeakReference<TestActivity>(context);
        }

        @Override
        public final void run() {
                TestActivity activity = activityRef.get();
                // Once the activity is collected or destroyed, run neither updates nor reposts,
                // which ends the loop.
                if (activity != null && !activity.isDestroyed()) {
                    // The text is set before incrementing, so the first tick shows 0,00 s; minutes
                    // 3 with hundredths 7 shows as 3,07 s.
                    activity.timerText.setText(String.format("%d,%02d s", activity.minutes,activity.hundredths));
                    activity.hundredths++;
                    if (activity.hundredths == 100) {
                        activity.hundredths = 0;
                        activity.minutes++;
                    }
                    // Reposts the runnable stored on the activity, keeping one tick pending about
                    // 10 ms ahead.
                    activity.handler.postDelayed(activity.timerRunnable, 10);
                }
        }
    }
}
