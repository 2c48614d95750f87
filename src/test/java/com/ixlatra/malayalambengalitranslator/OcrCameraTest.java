/*
 * Robolectric tests for the live OCR camera screen. frame() draws a word on a white bitmap and
 * converts it into an NV21 preview buffer, which is fed through the shadow camera's preview
 * callback. The first test checks that one text block is found, that tapping its box speaks the
 * text, and that destroying the screen shuts the speech engine down. The second test checks the
 * snackbar shown when the camera permission is refused with a rationale.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.ixlatra.malayalambengalitranslator.ocrreader.OcrCaptureActivity;

import java.util.concurrent.TimeUnit;

import ocr.OcrGraphic;

/**
 * Native graphics mode makes drawText put real pixels into the bitmap that frame() samples.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrCameraTest {
    /** A camera frame (NV21) showing one printed word. */
    static byte[] frame(int width, int height, String word) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        // The text is a fifth of the frame height, starting a tenth of the way in, with its
        // baseline at mid-height.
        ink.setTextSize(height / 5f);
        canvas.drawText(word, width / 10f, height / 2f, ink);
        // NV21 is a full-size Y plane followed by interleaved V/U at quarter resolution, so
        // 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                nv21[y * width + x] = (byte) Color.red(picture.getPixel(x, y));
        // 128 is neutral chroma, which leaves the frame grey.
        for (int i = width * height; i < nv21.length; i++) nv21[i] = (byte) 128;
        return nv21;
    }

    @Test
    public void theCameraFindsTextAndATapSpeaksIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<OcrCaptureActivity> controller = Robolectric.buildActivity(OcrCaptureActivity.class).setup();
        OcrCaptureActivity activity = controller.get();
        // No real surface is created, so the preview's readiness flags are set directly before
        // startIfReady opens the camera.
        activity.preview.surfaceAvailable = true;
        activity.preview.startRequested = true;
        activity.preview.startIfReady();
        Camera camera = activity.cameraSource.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview and overlay need a size before frame coordinates can be mapped to view
        // coordinates.
        activity.preview.layout(0, 0, 720, 1280);
        activity.graphicOverlay.layout(0, 0, 720, 1280);

        // The frame matches the preview size the camera source chose, so the buffer length fits
        // what the detector expects.
        shadowOf(camera).invokePreviewCallback(frame(activity.cameraSource.previewWidth, activity.cameraSource.previewHeight, "HELLO"));
        // Detection runs off the main thread, so this polls up to 1500 × 20 ms = 30 s, then drains
        // what the detector posted.
        for (int i = 0; i < 1500 && activity.graphicOverlay.graphics.isEmpty(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.graphicOverlay.graphics.size());
        OcrGraphic found = activity.graphicOverlay.graphics.iterator().next();
        assertEquals("HELLO", found.textBlock.getValue());

        // Tapping the centre of the found box, in view coordinates, hits that graphic.
        RectF box = found.viewBox();
        long now = SystemClock.uptimeMillis();
        new OcrCaptureActivity.TapListener[]{activity.new TapListener()}[0]
                .onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        assertEquals("HELLO", shadowOf(activity.textToSpeech).getLastSpokenText());
        controller.destroy();
        // Destroying the screen must shut down its speech engine.
        assertTrue(shadowOf(activity.textToSpeech).isShutdown());
    }

    @Test
    public void aRefusedCameraKeepsTheRationaleThatOffersTheGrant() {
        // Without a grant and with the rationale flag set, the screen shows the rationale instead
        // of asking straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        OcrCaptureActivity activity = Robolectric.buildActivity(OcrCaptureActivity.class).setup().get();
        // Gives the snackbar a second on the main looper to appear.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_camera_rationale), shown.getText().toString());
    }
}
