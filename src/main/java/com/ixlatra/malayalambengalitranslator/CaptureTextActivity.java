/*
 * Lets the user pick text from an image by running OCR on it in the background and showing the
 * recognized regions. The image URI and source language arrive as intent extras. onCreate prepares
 * a Google Play services text recognizer and a Tesseract helper, and onStart loads and displays a
 * scaled bitmap. Languages the Play services recognizer supports are recognized straight from
 * onStart. For other languages with Tesseract data, LoadLanguageTask first initializes that
 * language and then starts RecognizeTextTask. Both tasks hold the activity only weakly and are
 * cancelled in onStop. The menu either clears the selection or returns the edited text to the
 * caller.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.ixlatra.malayalambengalitranslator.view.CaptureTextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ocr.OcrDataManager;
import translator.util.AppUtils;

public class CaptureTextActivity extends TTMABaseActivity {

    public String fromLanguage;
    public Bitmap bitmap;

    public Toolbar toolbar;
    public EditText resultEditText;
    public CaptureTextView captureView;
    public LoadLanguageTask languageLoader;
    public RecognizeTextTask recognizeTask;

    public TextRecognizer recognizer;
    public OcrDataManager tessHelper;

    public ArrayList<String> recognizedTexts;
    public Uri imageUri;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_text);

        Context context = getApplicationContext();
        recognizer = new TextRecognizer.Builder(context).build();

        if (!recognizer.isOperational()) {
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the sticky low-storage broadcast if it is
            // currently set, so a non-null result means storage is low; an inoperative recognizer
            // without that broadcast produces no message.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;
            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        }

        tessHelper = new OcrDataManager(this);

        toolbar = findViewById(R.id.toolbar);
        resultEditText = findViewById(R.id.edt_capture_text);
        recognizedTexts = new ArrayList<>();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.activity_capture_text));

        Intent intent = getIntent();
        fromLanguage = intent.getStringExtra("FROM_LANGUAGE");

        // Loading Tesseract data starts only when the helper already has data files for the
        // language; a language handled only by the Play services recognizer skips this and is
        // recognized from onStart instead.
        if (AppUtils.isOcrLanguageSupported(this, fromLanguage) || tessHelper.hasLanguageData(fromLanguage)) {
            if (tessHelper.hasLanguageData(fromLanguage)) {
                languageLoader = new LoadLanguageTask(this);
                languageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLanguage);
            }
        }

        captureView = findViewById(R.id.capture_text);
        WindowManager windowManager = getWindowManager();
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        // Only the URI is kept here; the bitmap is decoded in onStart, so the image is read again
        // each time the activity becomes visible.
        imageUri = intent.getParcelableExtra("IMAGE_URI");
        // Gives the capture view a back reference to this activity.
        captureView.captureActivity = this;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_capture_text, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        else if (id == R.id.action_clear_text) {
            // Clearing resets the text field and the drawn selection path and points, then
            // invalidate makes the view redraw without them; points may still be null if no
            // selection was made.
            resultEditText.setText("");
            captureView.path.reset();
            if (captureView.points != null) {
                captureView.points.clear();
            }
            captureView.invalidate();
            return true;
        }

        else if (id == R.id.action_select_text) {
            Intent intentResult = new Intent();
            // The caller receives the current field text, including any user edits, under
            // SELECTED_TEXT with RESULT_OK.
            intentResult.putExtra("SELECTED_TEXT", resultEditText.getText().toString());
            setResult(RESULT_OK, intentResult);
            finish();

            // finish() only schedules the activity's end and this method keeps running, so the
            // field and the selection are cleared here as well.
            resultEditText.setText("");
            captureView.path.reset();
            if (captureView.points != null) {
                captureView.points.clear();
            }
            captureView.invalidate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();

        try {
            // Decodes the image scaled against the display's pixel dimensions; if loading throws,
            // no bitmap is set and no recognition task is started.
            bitmap = AppUtils.loadScaledBitmap(this, imageUri, getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels);
            captureView.setImageBitmap(bitmap);

            // Only languages the Play services recognizer supports start recognition here;
            // Tesseract languages start it from LoadLanguageTask.onPostExecute once their data is
            // loaded.
            if (AppUtils.isOcrLanguageSupported(this, fromLanguage)) {
                recognizeTask = new RecognizeTextTask(this);
                recognizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
            }

        } catch (IOException e) {
        }
    }

    @Override
    public final void onStop() {
        // Cancelling with interruption stops pending work once the activity leaves the screen;
        // both tasks also check isCancelled before they touch the activity.
        if (languageLoader != null) {
            languageLoader.cancel(true);
        }

        if (recognizeTask != null) {
            recognizeTask.cancel(true);
        }

        super.onStop();
    }

    /**
     * Initializes Tesseract for one language code off the UI thread, then starts recognition from
     * the UI thread.
     */
    public final class LoadLanguageTask extends AsyncTask<String, Void, Void> {
        /**
         * A weak reference lets the activity be collected while the task runs, so each use checks
         * for null, cancellation and destruction first.
         */
        public WeakReference<CaptureTextActivity> activityRef;

        public LoadLanguageTask(CaptureTextActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Void doInBackground(String... languageCode) {
            String language = languageCode[0];
            try {
                CaptureTextActivity activity = activityRef.get();
                if (activity != null && !isCancelled() && !activity.isDestroyed()) {
                    OcrDataManager tesseractOcrHelper = activity.tessHelper;
                    tesseractOcrHelper.initLanguage(language);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void unused) {
            CaptureTextActivity activity = activityRef.get();
            if (activity != null && !isCancelled() && !activity.isDestroyed()) {
                activity.recognizeTask = new RecognizeTextTask(activity);
                // bitmap is the enclosing activity's field set in onStart; if it is still null,
                // recognition produces an empty result.
                activity.recognizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
            }
        }
    }

    /**
     * Recognizes text in one bitmap. It uses the Play services recognizer when that supports the
     * language and Tesseract word boxes otherwise, and posts the boxes to the UI thread for
     * display.
     */
    public final class RecognizeTextTask extends AsyncTask<Bitmap, Void, String> {
        public WeakReference<CaptureTextActivity> activityRef;

        public RecognizeTextTask(CaptureTextActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onPreExecute() {
            CaptureTextActivity activity = activityRef.get();

            if (activity != null && !isCancelled() && !activity.isDestroyed()) {
                OcrDataManager tesseractOcrHelper = activity.tessHelper;

                // For Tesseract-only languages, clear() drops the engine's previous image and
                // results before the new run sets an image.
                if (!AppUtils.isOcrLanguageSupported(activity, fromLanguage)) {
                    if (tesseractOcrHelper.hasLanguageData(fromLanguage)) {
                        tesseractOcrHelper.tessBaseApi.clear();
                    }
                }
            }
        }

        @Override
        public final String doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            CaptureTextActivity activity = activityRef.get();

            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return "";
            }

            if (AppUtils.isOcrLanguageSupported(activity, activity.fromLanguage) && bitmap != null) {
                Frame inputImage = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<TextBlock> textBoxSparseArray = activity.recognizer.detect(inputImage);

                // Block texts are joined in sparse-array key order with no separator between
                // blocks; keyAt(i) yields the i-th key, and get() uses that key to fetch the
                // block.
                StringBuilder recognizedText = new StringBuilder();
                for (int i = 0; i < textBoxSparseArray.size(); i++) {
                    recognizedText.append(textBoxSparseArray.get(textBoxSparseArray.keyAt(i)).getValue());
                }

                // Showing the blocks is posted to the UI thread because this method runs on a
                // worker thread; the joined text becomes the task result, which onPostExecute does
                // not use.
                runOnUiThread(new ShowTextBoxesRunnable(this, activity, textBoxSparseArray));
                return recognizedText.toString();
            }

            // Tesseract path: the whole image is first split into word boxes, then each box is
            // recognized on its own.
            if (activity.tessHelper.hasLanguageData(activity.fromLanguage)) {
                OcrDataManager tessHelper = activity.tessHelper;
                Pixa pixa = null;
                if (bitmap != null) {
                    TessBaseAPI baseApi = tessHelper.tessBaseApi;
                    if (baseApi != null) {
                        baseApi.setImage(bitmap);
                        pixa = tessHelper.tessBaseApi.getWords();
                    }
                }
                // With no image or no engine there are no words to show.
                if (pixa == null) return "";
                // The list is rebuilt on each run so that it holds one string per word box, in the
                // order Tesseract reports the boxes.
                activity.recognizedTexts.clear();
                for (int i = 0; i < pixa.getBoxRects().size(); i++) {
                    // Box geometry as x, y, width, height
                    int[] geometry = new int[4];
                    // When a box's geometry cannot be read, rect becomes null and is passed to
                    // setRectangle as null.
                    if (!pixa.getBoxGeometry(i, geometry)) {
                        geometry = null;
                    }
                    Rect rect;
                    if (geometry == null) {
                        rect = null;
                    } else {
                        int left = geometry[0];
                        int top = geometry[1];
                        int width = geometry[2];
                        int height = geometry[3];
                        // Tesseract reports x, y, width and height, while Rect takes right and
                        // bottom edges; for x=10, y=20, width=30, height=5 the rect is (10, 20,
                        // 40, 25).
                        rect = new Rect(left, top, width + left, height + top);
                    }
                    // Limiting recognition to this rectangle makes getUTF8Text return only the
                    // text inside this word box.
                    activity.tessHelper.tessBaseApi.setRectangle(rect);
                    recognizedTexts.add(activity.tessHelper.tessBaseApi.getUTF8Text());
                }
                runOnUiThread(new ShowPixaBoxesRunnable(this, activity, pixa));
            }

            // The Tesseract path reports its text only through recognizedTexts and the posted
            // boxes, so the task result is empty.
            return "";
        }

        @Override
        public final void onPostExecute(String extractedText) {}
    }
}
