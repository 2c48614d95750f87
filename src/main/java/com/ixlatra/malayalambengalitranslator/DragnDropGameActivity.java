/*
 * Runs a two-picture quiz over one lesson's words that have images: the words are loaded from the
 * database, shuffled and shown one at a time. Each word is paired with a second image from another
 * word of the same source language. The quiz view is built once and refilled for each word.
 * onAnswerSelected, the ChoiceTestAnswerListener callback, counts right and wrong picks, plays a
 * sound, and either moves wordIndex on or shows the result screen. Lifecycle methods choose one ad
 * banner, prepare the two answer sounds, quiet shared text-to-speech and free resources in a fixed
 * order.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.DragnDropBannerListener;
import app.callbacks.DragnDropTransitionListener;
import app.db.TranslatorDatabase;
import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdView;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.ImageDragAndDropTestView;
import com.startapp.sdk.ads.banner.Banner;

import translator.util.AdManager;
import translator.util.SpeechManager;
import view.listener.ChoiceTestAnswerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class DragnDropGameActivity extends TTMABaseActivity implements ChoiceTestAnswerListener {

    /**
     * Read from the LESSON_ID extra in onCreate. It selects the quiz words and is passed back to
     * the edit screen.
     */
    public int lessonId;
    /**
     * Starting position in the shuffled list, used on the first load and on every restart.
     */
    private static final int DEFAULT_INDEX = 0;
    public TranslatorDatabase wordRepository;
    public ArrayList<Word> words = new ArrayList<>();
    public LinearLayout gameContent, finishLayout;
    public Button restartButton, editButton;
    public TextView resultText, progressText, needMoreWordText;
    /**
     * wordIndex points into the shuffled words list. The two counters are reset on restart and
     * together give the final percentage.
     */
    public int wordIndex, correctCount = 0, wrongCount = 0;
    public ImageView soundToggle;
    public ProgressBar progressBar;
    /**
     * Flipped by the speaker icon. It only decides whether the correct and wrong sounds play, not
     * speech.
     */
    public boolean soundEnabled =  true;
    public MediaPlayer correctPlayer, wrongPlayer;
    public ScrollView learningScroll;
    // Ads
    public ConstraintLayout gameLayout;
    public AdView adView;
    public Banner startAppBanner;
    /**
     * Decides which banner provider is kept. It is released in onDestroy.
     */
    public AdManager adController = null;
    // Image
    public ImageDragAndDropTestView dragDropView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dragn_drop_game);

        adController = new AdManager(this);
        adView = findViewById(R.id.adView);
        gameLayout = findViewById(R.id.cl_dragndrop_game);
        startAppBanner = findViewById(R.id.startappAdView);

        // Only one banner stays. The other is hidden and removed from the layout so it takes no
        // space.
        if (adController.isStartApp())
        {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if (gameLayout != null) {
                    gameLayout.removeView(adView);
                }
            }
            if (startAppBanner != null)
            {
                startAppBanner.setBannerListener(new DragnDropBannerListener(this));
            }
        }
        else
        {
            if (adView != null) {
                adView.loadAd(adController.adRequest);
                adView.setAdListener(new DragnDropTransitionListener(this));
                adView.setVisibility(View.VISIBLE);
            }
            if (startAppBanner != null) {
                startAppBanner.setVisibility(View.GONE);
                if (gameLayout != null) {
                    gameLayout.removeView(startAppBanner);
                }
            }
        }

        // Each player is set up from a raw resource and prepared here so start() plays at once. If
        // reading fails the field becomes null, and every later use checks for null and skips it.
        if (correctPlayer == null)
        {
            correctPlayer = new MediaPlayer();
            correctPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.correct)) {
                correctPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                correctPlayer.setVolume(9.1f, 9.1f);
                correctPlayer.prepare();
            } catch (IOException e) {
                correctPlayer = null;
            }
        }
        if (wrongPlayer == null)
        {
            wrongPlayer = new MediaPlayer();
            wrongPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.wrong)) {
                wrongPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                wrongPlayer.setVolume(9.1f, 9.1f);
                wrongPlayer.prepare();
            } catch (IOException e) {
                wrongPlayer = null;
            }
        }
        //Get word repository instance
        wordRepository = new TranslatorDatabase(getApplicationContext());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        gameContent = findViewById(R.id.rl_game_content);
        learningScroll = findViewById(R.id.sv_learning_content);
        finishLayout = findViewById(R.id.ll_finish_learning);
        restartButton = findViewById(R.id.btn_restart);
        resultText = findViewById(R.id.tv_result);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.text_view_progress);
        soundToggle = findViewById(R.id.iv_toggle_sound);
        needMoreWordText = findViewById(R.id.tv_need_more_word);
        editButton = findViewById(R.id.btn_goto_edit);
        // Opens the lesson editor for the same lesson, so the user can add images when too few
        // words have them.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DragnDropGameActivity.this, UpdateLessonActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundEnabled = !soundEnabled;
                if (soundEnabled)
                {
                    soundToggle.setImageResource(R.drawable.ic_baseline_volume_up_72);
                }
                else
                {
                    soundToggle.setImageResource(R.drawable.ic_baseline_volume_off_72);
                }
            }
        });

        //Get lesson id to get words in this lesson
        Intent intent = getIntent();
        // Falls back to lesson 1 when the starting intent carries no LESSON_ID.
        lessonId = intent.getIntExtra("LESSON_ID", 1);

        (findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Only words with images are listed, because every choice is shown as a picture.
        words.addAll(wordRepository.listWordsWithImages(lessonId));

        // At least two words are needed, one answer and one other choice. Otherwise the quiz is
        // hidden and a message naming 2 is shown with the edit button.
        if (words.size() >= 2)
        {
            Collections.shuffle(words);
            wordIndex = DEFAULT_INDEX;

            showCurrentWord();
        }
        else
        {
            needMoreWordText.setVisibility(View.VISIBLE);
            needMoreWordText.setText(String.format(getString(R.string.need_more_word), 2));
            editButton.setVisibility(View.VISIBLE);
            learningScroll.setVisibility(View.GONE);
        }

        // Restart clears both counters, shows the quiz again and reshuffles so the new round runs
        // in a fresh order from the first word.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                wrongCount = 0;
                correctCount = 0;

                finishLayout.setVisibility(View.GONE);
                gameContent.setVisibility(View.VISIBLE);
                learningScroll.setVisibility(View.VISIBLE);
                wordIndex = DEFAULT_INDEX;
                Collections.shuffle(words);
                showCurrentWord();
            }
        });
    }

    /**
     * On the first call the view is created, linked to the database and this activity, and added
     * to gameContent. Later calls only refill that view for words[wordIndex]: they set the
     * question, clear the previous drop, re-enable both images and pick the two choices.
     */
    public final void showCurrentWord()
    {
        if (dragDropView == null)
        {
            gameContent.removeAllViews();
            ImageDragAndDropTestView view = new ImageDragAndDropTestView(this, null);
            view.adapter = wordRepository;
            view.answerEnabled = true;
            dragDropView = view;
            view.gameActivity = this;
            gameContent.addView(view);
        }

        ImageDragAndDropTestView view = dragDropView;
        Word word = words.get(wordIndex);
        // A null entry leaves the view as it was.
        if (word == null)
        {
            return;
        }
        view.targetWord = word;
        view.questionText.setText(word.inputText);
        // An empty Word stands for no drop yet, clearing the last answer.
        view.droppedWord = new Word();
        view.targetView.setImageDrawable(view.targetDrawable);
        view.resultView.setVisibility(View.GONE);
        view.targetView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.image1View.setEnabled(true);
        view.image2View.setEnabled(true);
        view.words.clear();
        // The candidate pool is reloaded for the word's lesson and shuffled each time, so the
        // second choice varies between rounds.
        view.words.addAll(view.adapter.listWordsWithImages(word.lessonId));
        Collections.shuffle(view.words);
        view.choices.clear();
        view.choices.add(word);

        // Add one other word of the same kind as the second option
        int count = 1;
        for (Word candidate : view.words)
        {
            // A candidate must share the target's source language and have different input text,
            // so a word with the same text as the answer is never offered. If no word qualifies,
            // choices holds only the target.
            if (candidate.inputText != null && word.inputText != null && candidate.fromLanguage.contentEquals(word.fromLanguage) && !word.inputText.contentEquals(candidate.inputText))
            {
                view.choices.add(candidate);
                count++;
            }
            if (count == 2)
            {
                break;
            }
        }
        // Randomizes which image slot holds the answer. For example, [target, other] may become
        // [other, target].
        Collections.shuffle(view.choices);

        if (view.choices.size() > 0)
        {
            // imageUri is taken as a path under the app's files directory. Loading is skipped when
            // that file does not exist.
            File file = new File(view.getContext().getFilesDir() + "/" + view.choices.get(0).imageUri);
            if (file.exists())
            {
                Glide.with(view.getContext()).load(Uri.fromFile(file)).into(view.image1View);
            }
        }
        if (view.choices.size() > 1)
        {
            // Only runs when a second choice was found, so with a single choice image2View is not
            // loaded.
            File file = new File(view.getContext().getFilesDir() + "/" + view.choices.get(1).imageUri);
            if (file.exists())
            {
                Glide.with(view.getContext()).load(Uri.fromFile(file)).into(view.image2View);
            }
        }
    }

    /**
     * Listeners are cleared before each banner is removed so no ad callback reaches a destroyed
     * activity. Then the ad controller and both players are released.
     */
    @Override
    public final void onDestroy()
    {
        if (adView != null)
        {
            adView.setAdListener(null);
            if (gameLayout != null)
            {
                gameLayout.removeView(adView);
            }
            adView.destroy();
        }
        if (startAppBanner != null)
        {
            startAppBanner.setBannerListener(null);
            if (gameLayout != null)
            {
                gameLayout.removeView(startAppBanner);
            }
        }
        adController.release();
        if (correctPlayer != null)
        {
            correctPlayer.release();
        }
        if (wrongPlayer != null)
        {
            wrongPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        synchronized (SpeechManager.class) {}
        // Both speech engines are shared through SpeechManager, so speech is stopped here rather
        // than left running after the screen leaves.
        TextToSpeech malayalamSpeech = SpeechManager.firstTts;
        if (malayalamSpeech != null && malayalamSpeech.isSpeaking())
        {
            SpeechManager.firstTts.stop();
        }
        TextToSpeech bengaliSpeech = SpeechManager.secondTts;
        if (bengaliSpeech != null && bengaliSpeech.isSpeaking())
        {
            SpeechManager.secondTts.stop();
        }

        // Pausing keeps the players prepared, so they can start again after resume.
        if (correctPlayer != null && correctPlayer.isPlaying())
        {
            correctPlayer.pause();
        }
        if (wrongPlayer != null && wrongPlayer.isPlaying())
        {
            wrongPlayer.pause();
        }
        super.onPause();
    }

    /**
     * Like onPause, but it also detaches the utterance listeners from the shared engines and fully
     * stops both players.
     */
    @Override
    public final void onStop()
    {
        synchronized (SpeechManager.class) {}
        TextToSpeech malayalamSpeech = SpeechManager.firstTts;
        if (malayalamSpeech != null)
        {
            if (malayalamSpeech.isSpeaking())
            {
                SpeechManager.firstTts.stop();
            }
            SpeechManager.firstTts.setOnUtteranceProgressListener(null);
        }
        TextToSpeech bengaliSpeech = SpeechManager.secondTts;
        if (bengaliSpeech != null)
        {
            if (bengaliSpeech.isSpeaking())
            {
                SpeechManager.secondTts.stop();
            }
            SpeechManager.secondTts.setOnUtteranceProgressListener(null);
        }

        if (correctPlayer != null)
        {
            correctPlayer.stop();
            // A stopped player plays again only once prepared.
            try
            {
                correctPlayer.prepare();
            }
            catch (IOException e)
            {
                // A player that cannot be prepared again is dropped, which turns its sound off for
                // the rest of this activity.
                correctPlayer = null;
            }
        }
        if (wrongPlayer != null)
        {
            wrongPlayer.stop();
            // A stopped player plays again only once prepared.
            try
            {
                wrongPlayer.prepare();
            }
            catch (IOException e)
            {
                wrongPlayer = null;
            }
        }
        super.onStop();
    }

    /**
     * testItem.answered being true counts as a correct pick. The matching sound plays only if it
     * loaded and sound is on.
     */
    @Override
    public final void onAnswerSelected(TestItem testItem)
    {
        // Correct answer selected
        if (testItem.answered)
        {
            correctCount++;
            if (correctPlayer != null && soundEnabled)
            {
                correctPlayer.start();
            }
        }
        else // Wrong answer selected
        {
            wrongCount++;
            if (wrongPlayer != null && soundEnabled)
            {
                wrongPlayer.start();
            }
        }

        // All words are answered
        if (wordIndex >= words.size() - 1)
        {
            finishLayout.setVisibility(View.VISIBLE);
            gameContent.setVisibility(View.GONE);
            learningScroll.setVisibility(View.GONE);

            // A tie counts as a good result.
            if (correctCount < wrongCount)
            {
                resultText.setText(getString(R.string.learning_write_result_bad));
            }
            else
            {
                resultText.setText(getString(R.string.learning_write_result_good));
            }
            // The percentage is truncated. For example, 2 correct and 1 wrong gives 66. The total
            // is at least 1 because one counter was just increased.
            int progress = (int) (correctCount * 100.0 / (correctCount + wrongCount));
            progressBar.setProgress(progress);
            // %% prints a literal percent sign, as in "66 %".
            progressText.setText(String.format("%d %%", progress));
        }
        else // Go to next word
        {
            // Advances and refills the same view with the next shuffled word.
            wordIndex++;
            showCurrentWord();
        }
    }
}
