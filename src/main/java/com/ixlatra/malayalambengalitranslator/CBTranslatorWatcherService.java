/*
 * Runs as a started, unbindable foreground service that adds a draggable chat head to the window
 * manager and keeps a translation view to swap in for it. Typed or copied text is sent through
 * MainActivity.requestTranslation on a single background thread and the result is posted back to
 * the main thread; the languages are reread from the shared preference file before each request. A
 * TextToSpeech engine speaks either field once ttsReady is set, and onDestroy unhooks the
 * clipboard listener, removes whichever views are attached and shuts down speech and the executor.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.callbacks.ChatHeadDragListener;
import app.callbacks.DragTouchListener;
import app.callbacks.TtsInitListener;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The floating translator: a foreground service that keeps a chat head over other apps. Tapping
 * the head opens the translation view, which translates the text it is given (typed, or copied
 * to the clipboard) with the main screen's translation service, and speaks either side.
 */
public class CBTranslatorWatcherService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    public WindowManager windowManager;
    public View minimizedView;
    public View translationView;
    public View expandedContainer;
    public WindowManager.LayoutParams overlayParams;
    public Point screenSize = new Point();
    public TextToSpeech tts;
    public boolean ttsReady;
    /** Touch positions and the last width of the translation view, kept by the drag listeners. */
    public int touchDownX, touchDownY, viewDownX, viewDownY, translationViewWidth;
    public String fromLanguage;
    public String toLanguage;
    public ClipboardManager clipboard;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String channelId = "floating_translator";
        // Notification channels exist only from Android O; earlier versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Going foreground with this notification, id 1, lets the service keep running while the
        // user is in other apps.
        startForeground(1, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.floating_translator_on))
                .build());

        // Must run before the TextToSpeech below, which builds a Locale from fromLanguage.
        readLanguages();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        LayoutInflater inflater = LayoutInflater.from(this);
        minimizedView = inflater.inflate(R.layout.service_chat_head, null);
        // Inflated into a frame, so the window keeps the layout's width.
        translationView = new FrameLayout(this);
        inflater.inflate(R.layout.service_translation, (FrameLayout) translationView);
        expandedContainer = translationView.findViewById(R.id.ll_service_expanded);
        minimizedView.setOnTouchListener(new DragTouchListener(this));
        translationView.findViewById(R.id.txt_service_title).setOnTouchListener(new ChatHeadDragListener(this));
        translationView.findViewById(R.id.img_service_minimize).setOnClickListener(v -> minimize());
        translationView.findViewById(R.id.btn_service_translate).setOnClickListener(v ->
                translate(((EditText) translationView.findViewById(R.id.edt_service_input)).getText().toString()));
        translationView.findViewById(R.id.img_service_speak_input).setOnClickListener(v ->
                speak(((EditText) translationView.findViewById(R.id.edt_service_input)).getText().toString(), fromLanguage));
        translationView.findViewById(R.id.img_service_speak).setOnClickListener(v ->
                speak(((TextView) translationView.findViewById(R.id.txt_service_translation)).getText().toString(), toLanguage));

        // TYPE_APPLICATION_OVERLAY is the window type for drawing over other apps from Android O,
        // and older versions use TYPE_PHONE; FLAG_NOT_TOUCH_MODAL lets touches outside the window
        // reach the app beneath.
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // The drag listeners count x and y from the top left.
        overlayParams.gravity = Gravity.TOP | Gravity.START;
        // Only the chat head is added here; the translation view starts detached.
        windowManager.addView(minimizedView, overlayParams);

        tts = new TextToSpeech(this, new TtsInitListener(this, new Locale(fromLanguage)));
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(this);
    }

    /** Copied text goes into the translation view and is translated. */
    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        // Clips that are empty or have no text in their first item are ignored.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return;
        String text = clip.getItemAt(0).getText().toString();
        ((EditText) translationView.findViewById(R.id.edt_service_input)).setText(text);
        translate(text);
    }

    /** The main screen's languages, which a Swap there may have changed. */
    public void readLanguages() {
        SharedPreferences prefs = getSharedPreferences("preference_translator_key", MODE_PRIVATE);
        fromLanguage = prefs.getString("FROM_LANGUAGE", getString(R.string.first_language_id));
        toLanguage = prefs.getString("TO_LANGUAGE", getString(R.string.second_language_id));
    }

    public void translate(String text) {
        // Whitespace-only input sends no request and leaves the previous translation shown.
        if (text.trim().isEmpty()) return;
        readLanguages();
        String url = getString(R.string.translate_url);
        executor.execute(() -> {
            String[] result = MainActivity.requestTranslation(url, text, fromLanguage, toLanguage);
            // A null result shows the no-internet text; otherwise element 0 is the translation.
            handler.post(() -> ((TextView) translationView.findViewById(R.id.txt_service_translation))
                    .setText(result == null ? getString(R.string.no_internet) : result[0]));
        });
    }

    public void speak(String text, String language) {
        // Taps before the engine is marked ready, or on an empty field, do nothing.
        if (!ttsReady || text.isEmpty()) return;
        tts.setLanguage(new Locale(language));
        // QUEUE_FLUSH cuts off whatever is being spoken so the new text starts at once.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "service");
    }

    /** Puts the chat head back in place of the translation view. */
    public void minimize() {
        // Expects the translation view attached and the head detached; removeView on a view that
        // is not attached throws.
        windowManager.removeView(translationView);
        windowManager.addView(minimizedView, overlayParams);
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(this);
        // Either view may be the one on screen, so each is removed only if attached.
        if (minimizedView.isAttachedToWindow()) windowManager.removeView(minimizedView);
        if (translationView.isAttachedToWindow()) windowManager.removeView(translationView);
        tts.shutdown();
        // shutdown takes no new translations but lets one already running finish.
        executor.shutdown();
        super.onDestroy();
    }
}
