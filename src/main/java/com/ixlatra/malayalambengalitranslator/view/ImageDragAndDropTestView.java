/*
 * Drag-and-drop question view. The user drags one of two choice images onto a target image, and
 * the dropped choice's picture is shown in the target. After short delays a right or wrong mark
 * appears and a TestItem goes to the owning game activity. The choice index travels from the touch
 * listener to the drop listener as ClipData text. The dragged view itself travels as local state,
 * so it can be hidden during the drag and shown again when the drag ends. Speech playback and the
 * engine listeners work as in the image-choice view.
 */
package com.ixlatra.malayalambengalitranslator.view;
import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.text.TextUtils;
import speech.SpeechHelper;

import com.ixlatra.malayalambengalitranslator.DragnDropGameActivity;
import com.ixlatra.malayalambengalitranslator.R;
import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import translator.util.AppUtils;
import translator.util.SpeechManager;
import app.swipe.OnSpeechReadyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImageDragAndDropTestView extends LinearLayout {
    public TextView questionText;
    public ImageView targetView;
    public ImageView image1View;
    public ImageView image2View;
    public ImageView speechButton;
    public ImageView resultView;

    /**
     * Must be set, together with answerEnabled, before drops are scored. While it is null, a drop
     * only shows the picture.
     */
    public DragnDropGameActivity gameActivity;

    /**
     * Indexed by the number carried in the drag data: 0 for the first image and 1 for the second.
     */
    public ArrayList<Word> choices = new ArrayList<Word>();

    /**
     * Must be set before the speech button is used or an answer is scored, because both read it
     * without a null check.
     */
    public Word targetWord = null;
    /**
     * Starts as a placeholder Word and is replaced synchronously on every drop.
     */
    public Word droppedWord = new Word();

    public ArrayList<Word> words = new ArrayList<Word>();
    public TranslatorDatabase adapter;
    /**
     * Ids passed with each utterance on API 21 and later, one for each engine.
     */
    public String firstUtteranceId = "6877",secondUtteranceId = "6878";

    /**
     * Controls both the scoring of drops and whether the dragged image is hidden during a drag.
     */
    public boolean answerEnabled = false;
    public Drawable targetDrawable;

    public ImageDragAndDropTestView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate( R.layout.image_dnd_view, this, true);

        questionText = (TextView) layout.findViewById( R.id.txt_term );
        targetView = (ImageView) layout.findViewById( R.id.iv_target );
        image1View = (ImageView) layout.findViewById( R.id.iv_image_1 );
        image2View = (ImageView) layout.findViewById( R.id.iv_image_2 );
        speechButton = (ImageView) layout.findViewById( R.id.iv_speak );
        resultView = (ImageView) layout.findViewById( R.id.iv_result );


        // Speaks targetWord's input text with the engine that matches its source language.
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextToSpeech speech=null;
                Word word = targetWord;
                Locale locale=new Locale(word.getFromLanguage());
                String utteranceId = "xxx";
                // A source-language code that matches neither string resource leaves speech null,
                // so nothing is spoken and only the final fade-in runs.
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
                    // shows a toast instead of speaking.
                    if (speech.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA ||
                            speech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast
                                .makeText(getContext(), getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        speech.setSpeechRate(1.0f);
                        // In silent mode only a short toast appears.
                        if(AppUtils.isSilentMode(getContext())) {
                            Toast
                                    .makeText(getContext(), getContext().getString(R.string.volume_is_off), Toast.LENGTH_SHORT)
                                    .show();
                        }else {
                            String text = word.getInputText();
                            // Below API 21 the legacy call passes no utterance id, so the progress
                            // listeners get no callbacks for it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                SpeechHelper.speakUtterance(speech, text, utteranceId);
                            } else {
                                // use this method for devices below API level 21
                                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }
                }
                AppUtils.startFadeIn(((Activity) context).getApplicationContext(), speechButton);

            }
        });

        // Each image starts a drag tagged with its own index, and only the target view listens for
        // drops.
        image1View.setOnTouchListener(new DragTouchListener(0));
        image2View.setOnTouchListener(new DragTouchListener(1));
        targetView.setOnDragListener(new DropListener());

        targetDrawable = context.getResources().getDrawable(R.drawable.target);

        // acquire the SpeechManager lock before reading its instance
        synchronized (SpeechManager.class) {
        }
        // Field initialisers run before this body, so the listeners already exist. The cast
        // requires an Activity context.
        SpeechManager.instance.initialize(
                ((Activity)
                        getContext()).getApplicationContext(), firstSpeechListener, secondSpeechListener, firstReadyCallback, secondReadyCallback);

    }

    /**
     * Only the dropped text is trimmed. For example, a dropped "cat " matches a target "cat", but
     * a target "cat " does not.
     */
    public TestItem getAnswer() {
        TestItem testItem = new TestItem();
        testItem.question = targetWord;
        testItem.answer = droppedWord;
        testItem.answered = droppedWord.getInputText().trim().contentEquals(targetWord.getInputText());
        testItem.position = 3;
        return testItem;
    }

    public ImageDragAndDropTestView() {
        this(null, null);
    }

    public final class DragTouchListener implements OnTouchListener {
        public int choice;

        public DragTouchListener(int choice) {
            this.choice = choice;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN starts a drag, and that event is consumed. Every other action
            // returns false.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The clip text is the choice index as a string, for example "1" for the second
                // image. DropListener parses it back with Integer.parseInt.
                ClipData data = ClipData.newPlainText("IMAGE_DRAG_TAG", String.valueOf(choice));
                DragShadowBuilder shadowBuilder = new DragShadowBuilder(view);
                // The dragged view goes in as local state, so ACTION_DRAG_ENDED can find it and
                // show it again.
                view.startDrag( data, shadowBuilder, view, 0 );
                // Hidden only while answering is enabled. ACTION_DRAG_ENDED restores it under the
                // same condition.
                if( answerEnabled )
                    view.setVisibility(View.INVISIBLE);
                return true;
            } else {
                return false;
            }
        }
    }

    public final class DropListener implements OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int dragEvent = event.getAction();
            switch (dragEvent) {
                case DragEvent.ACTION_DROP:
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    String dragData = item.getText().toString();
                    int choice = Integer.parseInt( dragData );

                    // The image path is the app's files directory plus the word's stored relative
                    // path. For example, a uri of "img/cat.png" gives <filesDir>/img/cat.png.
                    File file = new File(getContext().getFilesDir()+"/"+choices.get(choice).getImageUri());
                    // The dropped word is recorded even when its picture cannot be shown.
                    droppedWord = choices.get(choice);

                    // The picture is loaded only when a path is set and the file exists. Otherwise
                    // the target keeps what it already showed.
                    if(!TextUtils.isEmpty(droppedWord.getImageUri())&&file.exists()) {
                        targetView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(getContext()).load(Uri.fromFile(file)).into(targetView);
                    }

                    // Scoring runs only with answering enabled and an activity attached.
                    if( answerEnabled && gameActivity != null) {
                        image1View.setEnabled(false);
                        image2View.setEnabled(false);
                        // This Handler posts to the UI thread's looper, because onDrag runs there.
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {


                                // Uses raw text here, while getAnswer trims the dropped text
                                // before comparing.
                                if( droppedWord != null && droppedWord.getInputText().contentEquals(targetWord.getInputText()))
                                    resultView.setImageResource( R.drawable.correct );
                                else
                                    resultView.setImageResource( R.drawable.error );
                                resultView.setVisibility(View.VISIBLE);

                            }

                        }, 200);
                        Handler h = new Handler();
                        // droppedWord was already assigned synchronously, so the 500 ms report
                        // sees the right word. The delays only order the mark before the report.
                        h.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (gameActivity != null)
                                    gameActivity.onAnswerSelected(getAnswer());
                            }

                        }, 500);


                    }
                    break;

                // Delivered because this listener returned true at drag start, whether or not the
                // drop landed here, so a hidden source image reappears.
                case DragEvent.ACTION_DRAG_ENDED:
                    if( answerEnabled ) {
                        View dragSource = (View) event.getLocalState();
                        dragSource.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Progress callbacks may arrive off the UI thread, so each posts its button change through
     * runOnUiThread. The button is disabled from start until done or error.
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
     * Same behaviour for the second engine, registered with its own listener.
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
     * Run when an engine becomes ready. These only restore clickability, not the enabled state.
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
