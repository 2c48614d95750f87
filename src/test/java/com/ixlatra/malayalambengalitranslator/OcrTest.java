/*
 * Tests drive text recognition and the download of its language data through the real screens.
 * printedPage draws two lines of black text into a PNG in the cache directory and returns a file
 * Uri. capture starts CaptureTextActivity on that Uri, and stroke sends one gesture across the
 * recognized boxes. In the download tests, the test accepts the offer dialog. serve then does the
 * download manager's part by fetching the requested traineddata file over HTTP and marking the
 * request successful. Wait.until then polls until the data or the engine is ready. A system
 * property is set before each test and cleared after it.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.text.TextBlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    @Before
    public void setUp() {
        // System properties are global to the JVM, so tearDown clears this one to keep it out of
        // later test classes.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }


    /** A white picture with two printed lines of English. */
    static Uri printedPage(String first, String second) throws Exception {
        // The text is 72 px with baselines at 130 and 290, so the two lines sit 160 px apart in
        // separate bands of the 900x360 picture.
        Bitmap page = Bitmap.createBitmap(900, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setTextSize(72);
        canvas.drawText(first, 40, 130, ink);
        canvas.drawText(second, 40, 290, ink);
        // The file name is always page.png, so each call overwrites the page from the previous
        // call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static MotionEvent touch(int action, float x, float y) {
        // The down time and the event time are both taken as now, and the meta state is 0. The
        // gestures here depend only on position, not timing.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** The capture screen, laid out before it reads its picture, as on a device. */
    static CaptureTextActivity capture(Intent intent) {
        // Only create() runs before layOut. The decor view therefore already has its 720x1280 size
        // when start, postCreate and resume run.
        ActivityController<CaptureTextActivity> controller = Robolectric.buildActivity(CaptureTextActivity.class, intent).create();
        ScreenLayoutTest.layOut(controller.get());
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** One stroke of the finger over the middle of each box. */
    static void stroke(CaptureTextActivity activity, Iterable<Rect> boxes) {
        // The DOWN and UP events at (0,0) only open and close the gesture. Each MOVE carries a box
        // centre, converted into view coordinates by mapToView first.
        activity.captureView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        for (Rect box : boxes) {
            RectF mapped = activity.captureView.mapToView(box);
            activity.captureView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, mapped.centerX(), mapped.centerY()));
        }
        activity.captureView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
    }

    @Test
    public void strokingOverTheRecognizedBoxesSelectsTheirText() throws Exception {
        CaptureTextActivity activity = capture(new Intent().putExtra("IMAGE_URI", printedPage("HELLO WORLD", "GOOD MORNING")).putExtra("FROM_LANGUAGE", "en"));
        // Recognition finishes asynchronously, and textBoxes stays null until it does. The wait
        // gives it a limit of 60.
        Wait.until(() -> activity.captureView.textBoxes != null, 60);
        // One box is expected for each printed line.
        assertEquals(2, activity.captureView.textBoxes.size());
        java.util.List<Rect> boxes = new java.util.ArrayList<>();
        // Boxes are collected in the index order of textBoxes, so the stroke visits them in that
        // order and the text comes out in that order.
        for (int i = 0; i < activity.captureView.textBoxes.size(); i++) boxes.add(activity.captureView.textBoxes.valueAt(i).getBoundingBox());
        stroke(activity, boxes);
        assertEquals("HELLO WORLD GOOD MORNING", activity.resultEditText.getText().toString());
        // Choosing the select action must finish the screen with RESULT_OK and the stroked text
        // under SELECTED_TEXT.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_text));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("HELLO WORLD GOOD MORNING", shadowOf(activity).getResultIntent().getStringExtra("SELECTED_TEXT"));
    }

    @Test
    @Config(shadows = DownloadService.class)
    public void aLanguageWithoutDataIsDownloadedFromTheServerThenRead() throws Exception {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        activity.findViewById(R.id.fab_add_definition).performClick();
        DefinitionItemView row = activity.definitionViews.get(0);
        // fromLanguage is set to "bn" before the end icon is tapped, so the check asks for Bengali
        // data, which is not yet present.
        row.word.fromLanguage = "bn";
        row.wordLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer queues the download. Idling the main looper runs the posted work
        // that fills downloadIds.
        offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // serve completes request 0 with the fetched ben.traineddata file.
        File downloaded = serve(activity.downloadManager, activity.downloadIds[0], "ben.traineddata");
        // Both checks must hold: the file is in place and the engine object has been created.
        Wait.until(() -> activity.ocrManager.hasLanguageData("bn") && activity.ocrManager.tessBaseApi != null, 60);
        // Equal lengths show the whole downloaded file was copied into dataPath/tessdata.
        assertEquals(downloaded.length(), new File(activity.ocrManager.dataPath + "/tessdata/ben.traineddata").length());
    }

    @Test
    @Config(shadows = DownloadService.class)
    public void aFailedDownloadClosesItsProgress() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_camera).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog must stay up while the request is pending.
        assertTrue(activity.progressDialog.isShowing());
        // The shadow request is marked failed without serving anything. The dialog must then close
        // within the limit of 10.
        shadowOf(shadowOf(activity.downloadManager).getRequest(activity.downloadIds[0])).setStatus(DownloadManager.STATUS_FAILED);
        Wait.until(() -> !activity.progressDialog.isShowing(), 10);
    }

    /** The download service's side: it fetches the asked file from the stand-in server. */
    static File serve(DownloadManager manager, long id, String file) throws Exception {
        // serve first checks that the request points at the server's tessdata path for this file.
        // It then copies the response into the cache as file + ".download", replacing any earlier
        // copy. Finally it sets the destination, the byte count and the success status, so the app
        // sees a finished download at that path.
        DownloadManager.Request asked = shadowOf(manager).getRequest(id);
        assertEquals("http://127.0.0.1:8765/tessdata/" + file, shadowOf(asked).getUri().toString());
        File downloaded = new File(RuntimeEnvironment.getApplication().getCacheDir(), file + ".download");
        try (InputStream in = new URL(shadowOf(asked).getUri().toString()).openStream()) {
            Files.copy(in, downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        asked.setDestinationUri(Uri.fromFile(downloaded));
        shadowOf(asked).setBytesSoFar(downloaded.length());
        shadowOf(asked).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return downloaded;
    }

    @Test
    @Config(shadows = DownloadService.class)
    public void onANewInstallTheMainCameraOffersTheMalayalamDataThenReadsAPrintedPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_camera).performClick();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // On a new install, the first camera tap shows the offer with the wanna_download_ocr_data
        // message.
        assertEquals(activity.getString(R.string.wanna_download_ocr_data), shadowOf(offer).getMessage().toString());
        offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Malayalam ("ml") is served as mal.traineddata.
        serve(activity.downloadManager, activity.downloadIds[0], "mal.traineddata");
        Wait.until(() -> activity.ocrManager.hasLanguageData("ml"), 60);

        // Now the sources are offered: a printed page picked from the gallery is read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the data present and the storage permission granted, the second tap shows a list of
        // sources instead of the offer.
        activity.findViewById(R.id.img_camera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The chooser's result is answered with a Malayalam page whose second line is empty.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(printedPage("രാവിലെ മരം", "")));
        // MainActivity then starts the capture screen for "ml". This intent is used to build the
        // reader and to route its result back.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("ml", capture.getStringExtra("FROM_LANGUAGE"));
        CaptureTextActivity reader = capture(capture);
        // For this language the recognized regions arrive in pixa, not textBoxes.
        Wait.until(() -> reader.captureView.pixa != null, 60);
        // The task is run directly with a null bitmap and must return an empty string.
        assertEquals("", reader.new RecognizeTextTask(reader).doInBackground((Bitmap) null));
        stroke(reader, reader.captureView.pixa.getBoxRects());
        reader.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_text));
        // The reader's result code and intent are delivered to MainActivity as the reply to the
        // capture intent. The main text is trimmed before the comparison.
        shadowOf(activity).receiveResult(capture, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("രാവിലെ മരം", activity.mainText.getText().toString().trim());
    }

    @Test
    public void aLanguageWithNothingToDownloadCantBeRead() {
        // The preference is committed before the activity is built, so the screen starts with "ta"
        // as its source language.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", 0).edit()
                .putString("FROM_LANGUAGE", "ta").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_camera).performClick();
        // For this language, the camera tap only shows the ocr_not_supported toast, with no offer
        // and no list of sources.
        assertEquals(activity.getString(R.string.ocr_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingTheCameraShowsTheRationale() {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        activity.findViewById(R.id.fab_add_definition).performClick();
        DefinitionItemView row = activity.definitionViews.get(0);
        row.word.fromLanguage = "en";
        row.wordLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        android.app.AlertDialog sources = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Source 0 must request the CAMERA permission.
        shadowOf(sources).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is denied with request code 8, and the rationale toast must appear.
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_camera_rationale), ShadowToast.getTextOfLatestToast());
    }
}
