/*
 * Two-picture question view. The caller fills targetWord and choices, and the user taps one of two
 * images. After short delays the view marks the tapped image right or wrong and hands a TestItem
 * to the owning game activity. A speech button reads the target word through one of two shared
 * text-to-speech engines, chosen by the word's source language. The constructor inflates the
 * layout, wires the listeners and registers this view's progress and ready listeners with the
 * SpeechManager singleton. Those listeners disable the speech button while an utterance plays and
 * re-enable it when it ends or fails.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import speech.SpeechHelper;

import com.ixlatra.malayalambengalitranslator.ImageChoiceGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import translator.util.AppUtils;
import translator.util.SpeechManager;
import app.swipe.OnSpeechReadyListener;

import java.util.ArrayList;
import java.util.Locale;

public class ImageChoiceTestView extends LinearLayout {
    public TextView questionText;
    public ImageView image1View;
    public ImageView image2View;
    public ImageView speechButton;
    public ImageView result1View;
    public ImageView result2View;

    /**
     * Must be set, together with answerEnabled, before taps count as answers. While it is null,
     * image taps do nothing.
     */
    public ImageChoiceGameActivity imageChoiceGameActivity;

    /**
     * Index 0 backs the first image and index 1 the second. ChoiceClickListener looks choices up
     * by that index, so the list needs at least two entries once answering is enabled.
     */
    public ArrayList<Word> choices = new ArrayList<Word>();

    /**
     * Must be set before the speech button is tapped or an answer is scored, because both read it
     * without a null check.
     */
    public Word targetWord = null;
    /**
     * Starts as a placeholder Word and is replaced by the tapped choice in the 200 ms step.
     */
    public Word selectedWord = new Word();
    public static final int defaultIndex = 0;
    public ArrayList<Word> words = new ArrayList<Word>();
    public TranslatorDatabase adapter;
    /**
     * Ids passed with each utterance on API 21 and later, one for each engine.
     */
    public String firstUtteranceId = "6879",secondUtteranceId = "6880";

    /**
     * Image taps are ignored until this is true.
     */
    public boolean answerEnabled = false;

    public ImageChoiceTestView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate( R.layout.image_choice_view, this, true);

        questionText = (TextView) layout.findViewById( R.id.txt_term );
        image1View = (ImageView) layout.findViewById( R.id.iv_image_1 );
        image2View = (ImageView) layout.findViewById( R.id.iv_image_2 );
        speechButton = (ImageView) layout.findViewById( R.id.iv_speak );
        result1View = (ImageView) layout.findViewById( R.id.iv_result_1 );
        result2View = (ImageView) layout.findViewById( R.id.iv_result_2 );

        image1View.setOnClickListener( new ChoiceClickListener(0) );
        image2View.setOnClickListener( new ChoiceClickListener(1) );
        // Speaks targetWord's input text with the engine that matches its source language.
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextToSpeech speech=null;
                Word word = targetWord;
                Locale locale=new Locale(word.getFromLanguage());
                String utteranceId = "xxx";
                // The engine is chosen by matching the source-language code against two string
                // resources. A code that matches neither leaves speech null, so nothing is spoken
                // and only the fade-in at the end runs.
                if(word.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
                    speech = SpeechManager.getFirstTts();
                    utteranceId = firstUtteranceId;
                    // If the engine has not finished initialising, the button just fades in and
                    // the tap is dropped.
                    if (!SpeechManager.isFirstReady()) {

                        AppUtils.startFadeIn(((Activity) context).getApplicationContext(), speechButton);

                        return;
                    }
                }  else  if(word.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))){
                    speech = SpeechManager.getSecondTts();
                    utteranceId = secondUtteranceId;
                    if(!SpeechManager.isSecondReady()){
                        AppUtils.startFadeIn(((Activity) context).getApplicationContext(), speechButton);

                        return;
                    }
                }


                if (speech != null) {
                    // The Locale is built from the bare language code. Missing data or no support
                    // shows a long toast instead of speaking.
                    if (speech.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA ||
                            speech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast
                                .makeText(getContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        speech.setSpeechRate(1.0f);
                        // In silent mode the text is not spoken; only a short toast is shown.
                        if(AppUtils.isSilentMode(getContext())) {
                            Toast
                                    .makeText(getContext(), getContext().getString(R.string.volume_is_off), Toast.LENGTH_SHORT)
                                    .show();
                        }else {
                            String text = word.getInputText();
                            // Below API 21 the legacy call gets no params map and so no utterance
                            // id, which means the progress listeners get no callbacks for that
                            // utterance. QUEUE_FLUSH drops any speech still queued.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                SpeechHelper.speakUtterance(speech, text, utteranceId);
                            } else {
                                // use this method for devices below API level 21
                                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }
                }
                // Reached after every path except the two not-ready early returns, whether or not
                // anything was spoken.
                AppUtils.startFadeIn(((Activity) context).getApplicationContext(), speechButton);

            }
        });

        // acquire the SpeechManager lock before reading its instance
        synchronized (SpeechManager.class) {
        }
        // Field initialisers run before this constructor body, so the four listeners passed here
        // already exist. The cast requires the view to sit in an Activity context.
        SpeechManager.instance.initialize(
                ((Activity)
                        getContext()).getApplicationContext(), firstSpeechListener, secondSpeechListener, firstReadyCallback, secondReadyCallback);
    }

    /**
     * Only the selected text is trimmed before comparing. For example, a selected "cat " matches a
     * target "cat", but a target "cat " never matches.
     */
    public TestItem getAnswer() {
        TestItem testItem = new TestItem();
        testItem.question = targetWord;
        testItem.answer = selectedWord;
        testItem.answered = selectedWord.getInputText().trim().contentEquals(targetWord.getInputText());
        testItem.position = 3;
        return testItem;
    }

    public ImageChoiceTestView() {
        this(null, null);
    }

    /**
     * Tap handler for one image. choice is its index into choices.
     */
    public final class ChoiceClickListener implements OnClickListener {
        public int choice;

        public ChoiceClickListener(int choice) {
            this.choice = choice;
        }

        @Override
        public void onClick(View v) {

            if( answerEnabled && imageChoiceGameActivity != null ) {
                // Both images are disabled at once, so each question takes only one answer.
                image1View.setEnabled(false);
                image2View.setEnabled(false);
                // A Handler made without a Looper posts to the current thread's looper, which is
                // the UI thread inside onClick, so both runnables may touch views.
                Handler handler = new Handler();

                // At 200 ms the tapped choice becomes selectedWord, and a correct or error mark
                // appears over that image. This comparison uses raw text, without the trim that
                // getAnswer applies.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Word selectedWord = choices.get(choice);

                        ImageChoiceTestView.this.selectedWord = selectedWord;
                        if (choice == 0) {
                            if(selectedWord != null && selectedWord.getInputText().contentEquals(targetWord.getInputText()))
                                result1View.setImageResource(R.drawable.correct);
                            else
                                result1View.setImageResource(R.drawable.error);
                            result1View.setVisibility(View.VISIBLE);
                        } else {
                            if(selectedWord != null && selectedWord.getInputText().contentEquals(targetWord.getInputText()))
                                result2View.setImageResource(R.drawable.correct);
                            else
                                result2View.setImageResource(R.drawable.error);
                            result2View.setVisibility(View.VISIBLE);
                        }

                    }

            }, 200);

                // The 500 ms report has to run after the 200 ms step, because getAnswer reads
                // selectedWord and that step assigns it. Swapping the delays would report the
                // placeholder Word.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the public field can change during the wait.
                        if(imageChoiceGameActivity != null)
                             imageChoiceGameActivity.onAnswerSelected(getAnswer());
                    }

                }, 500);
            }
        }
    }

    /**
     * Progress callbacks may arrive off the UI thread, so each one posts its button change through
     * runOnUiThread. The button stays disabled from the start of an utterance until it is done or
     * fails.
     */
    public UtteranceProgressListener firstSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(final String s) {

            ((Activity) getContext())
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechButton.setEnabled(false);

                        }
                    });

        }

        @Override
        public void onDone(String s) {

            ((Activity) getContext())
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechButton.setEnabled(true);

                        }
                    });

        }

        @Override
        public void onError(String s) {

            ((Activity) getContext())
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechButton.setEnabled(true);
                        }
                    });

        }

    };


    /**
     * Same behaviour for the second engine, which is registered with its own listener.
     */
    public UtteranceProgressListener secondSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(final String s) {

            ((Activity) getContext())
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechButton.setEnabled(false);


                        }
                    });

        }

        @Override
        public void onDone(final String s) {
            ((Activity) getContext())
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechButton.setEnabled(true);

                        }
                    });

        }

        @Override
        public void onError(final String s) {

            ((Activity) getContext())
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speechButton.setEnabled(true);
                        }
                    });

        }

    };


    /**
     * Run when an engine becomes ready. These only make the button clickable; they do not undo a
     * setEnabled(false) from a progress listener.
     */
    public OnSpeechReadyListener firstReadyCallback = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            speechButton.setClickable(true);
        }
    };

    public OnSpeechReadyListener secondReadyCallback = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            speechButton.setClickable(true);
        }
    };
}
