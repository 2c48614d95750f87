/*
 * Runs a camera screen that recognises text in live frames, draws the detected blocks on an
 * overlay, reads a tapped block aloud and zooms on a pinch. onCreate checks the camera permission
 * and either builds the CameraSource at once or asks for permission, and
 * onRequestPermissionsResult builds it after a grant. onResume hands the source to the preview and
 * starts it. onPause only stops it, while onDestroy stops it and releases its frame processor.
 * Camera changes happen under the source's lock, and the overlay's graphics are read under the
 * overlay's lock.
 */
package com.ixlatra.malayalambengalitranslator.ocrreader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.CameraSource;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.snackbar.Snackbar;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.ocrreader.ui.camera.CameraSourcePreview;
import com.ixlatra.malayalambengalitranslator.ocrreader.ui.camera.GraphicOverlay;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import ocr.OcrDetectorProcessor;
import ocr.OcrGraphic;
import ocr.PermissionRequestListener;

public final class OcrCaptureActivity extends AppCompatActivity {
    /**
     * Built by startCameraSource and handed to the preview in onResume. It is set back to null
     * after a failed start, so later resumes skip it.
     */
    public CameraSource cameraSource;
    public CameraSourcePreview preview;
    public GraphicOverlay<OcrGraphic> graphicOverlay;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    public TextToSpeech textToSpeech;

    @SuppressLint("InlinedApi")
    public final void startCameraSource(final boolean autoFocus, final boolean useFlash) {
        TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

        OcrDetectorProcessor ocrGraphicTrackerFactory = new OcrDetectorProcessor(graphicOverlay);
        textRecognizer.setProcessor(ocrGraphicTrackerFactory);
        // The recognizer is kept even when it is not operational; the only response is a warning
        // and, if storage is low, a toast.
        if (!textRecognizer.isOperational()) {
            Log.w("OcrCaptureActivity", "Detector dependencies are not yet available.");
            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Calling registerReceiver with a null receiver returns the current sticky intent for
            // the filter, so a non-null result means the storage-low broadcast is in effect.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w("OcrCaptureActivity", getString(R.string.low_storage_error));
            }
        }

        Context context = this.getApplicationContext();
        CameraSource cameraSource = new CameraSource();
        if (context == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        cameraSource.context = context;
        cameraSource.facing = 0;
        cameraSource.requestedPreviewWidth = 1280;
        cameraSource.requestedPreviewHeight = 1024;
        // Only two frames per second are requested, which keeps recognition light.
        cameraSource.requestedFps = 2.0F;
        cameraSource.flashMode = useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null;
        cameraSource.focusMode = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : null;
        // Binds the recognizer to this source's frame-processing runnable; onDestroy and the
        // failure path in onResume release it through frameProcessor.
        cameraSource.frameProcessor = cameraSource.new FrameProcessingRunnable(textRecognizer);
        this.cameraSource = cameraSource;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_capture);
        preview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);
        // With permission already granted, the source is built with autofocus on and flash off.
        // Otherwise it stays null until a grant arrives in onRequestPermissionsResult.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            startCameraSource(true, false);
        } else {
            Log.w("OcrCaptureActivity", "Camera permission is not granted. Requesting permission");
            @SuppressLint("InlinedApi") final String[] permissions = new String[]{Manifest.permission.CAMERA};
            // Request code 2 must match the check in onRequestPermissionsResult. When a rationale
            // should be shown, an indefinite Snackbar (-2) offers an OK action that makes the
            // request through PermissionRequestListener instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, permissions, 2);
            } else {
                View.OnClickListener listener = new PermissionRequestListener(this, permissions);
                final GraphicOverlay<OcrGraphic> overlay = this.graphicOverlay;
                Snackbar.make(overlay, overlay.getResources().getText(R.string.permission_camera_rationale), -2).setAction(R.string.ok, listener).show();
            }
        }
        // The detectors are created whatever the permission state, because onTouchEvent uses both
        // of them on every event.
        gestureDetector = new GestureDetector(this, new OcrCaptureActivity.TapListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new OcrCaptureActivity.ScaleListener());
        // Duration 0 is Snackbar.LENGTH_LONG. The hint is not shown over the rationale, which offers
        // the grant.
        if (rc == PackageManager.PERMISSION_GRANTED || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            Snackbar.make(this.graphicOverlay, "Tap to Speak. Pinch/Stretch to zoom", 0).show();
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override
            public final void onInit(int status) {
                // Status 0 is TextToSpeech.SUCCESS; the US locale is set only when the engine
                // starts.
                if (status == 0) {
                    Log.d("OnInitListener", "Text to speech engine started successfully.");
                    textToSpeech.setLanguage(Locale.US);
                } else {
                    Log.d("OnInitListener", "Error starting the text to speech engine.");
                }

            }
        };
        // The engine starts asynchronously and reports its result through the listener above.
        textToSpeech = new TextToSpeech(this.getApplicationContext(), listener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        textToSpeech.shutdown();
        // Uses the preview's reference, which onResume set. Stopping and releasing under the
        // source's lock keeps a zoom change from running against a camera being torn down.
        if (preview != null) {
            CameraSource source = preview.cameraSource;
            if (source != null) {
                // Stop the camera and release the frame processor.
                synchronized (source.lock) {
                    source.stop();
                    source.frameProcessor.release();
                }
                // Clearing the reference keeps this path from reaching the released source again.
                preview.cameraSource = null;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (preview != null) {
            CameraSource source = preview.cameraSource;
            if (source != null) {
                // Only stops the camera; the frame processor is kept so onResume can restart the
                // same source.
                source.stop();
            }
        }

    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 2) {
            Log.d("OcrCaptureActivity", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length != 0 && grantResults[0] == 0) {
            Log.d("OcrCaptureActivity", "Camera permission granted - initialize the camera source");
            // Intent extras can override the defaults used here, autofocus on and flash off, which
            // match what onCreate passes.
            boolean autoFocus = this.getIntent().getBooleanExtra("AutoFocus", true);
            boolean useFlash = this.getIntent().getBooleanExtra("UseFlash", false);
            this.startCameraSource(autoFocus, useFlash);
        } else {
            StringBuilder message = new StringBuilder("Permission not granted: results len = ");
            // The cast to Object lets the conditional mix an int and a String. For example, an
            // empty array logs "results len = 0 Result code = (empty)".
            message.append(grantResults.length).append(" Result code = ").append(grantResults.length > 0 ? (Object) grantResults[0] : "(empty)");
            Log.e("OcrCaptureActivity", message.toString());
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(@NonNull DialogInterface dialog,
                                          int id) {
                    // Dismissing the dialog ends the activity, because the screen cannot work
                    // without the camera.
                    finish();
                }
            };
            (new AlertDialog.Builder(this)).setTitle("Multitracker sample").setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, listener).show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        int am = ga.isGooglePlayServicesAvailable(this.getApplicationContext());
        // A non-zero result means Play services are missing or need user action. The error dialog
        // (request code 9001) is shown, but the method still goes on to start the camera.
        if (am != 0) {
            Dialog errorDialog = ga.getErrorDialog(this, am, 9001, (DialogInterface.OnCancelListener) null);
            errorDialog.show();
        }

        // The source is null when permission has not been granted yet, or after an earlier start
        // failed.
        CameraSource source = cameraSource;
        if (source != null) {
            try {
                // The overlay and source are set on the preview before it is asked to start.
                preview.overlay = this.graphicOverlay;
                preview.cameraSource = source;
                preview.startRequested = true;
                preview.startIfReady();
            } catch (IOException e) {
                Log.e("OcrCaptureActivity", "Unable to start camera source.", e);
                // On failure the source is stopped, its processor is released and the field is
                // cleared, so later resumes do nothing until startCameraSource runs again.
                synchronized (source.lock) {
                    source.stop();
                    source.frameProcessor.release();
                }
                cameraSource = null;
            }
        }

    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent e) {
        // Both detectors are called before the || chain, so a handled scale never keeps the event
        // from the tap detector.
        boolean scaleHandled = scaleGestureDetector.onTouchEvent(e);
        boolean gestureHandled = gestureDetector.onTouchEvent(e);
        return scaleHandled || gestureHandled || super.onTouchEvent(e);
    }

    public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Returning false keeps the detector's scale factor measured from the start of the
         * gesture, so onScaleEnd sees the whole pinch rather than its last step.
         */
        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            // Returning true is what lets the detector keep tracking the gesture and later call
            // onScaleEnd.
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            if (cameraSource != null) {

                float scaleFactor = detector.getScaleFactor();
                synchronized (cameraSource.lock) {
                    // The camera is null when it is not open or has been stopped. Holding the lock
                    // keeps it from changing during this read and write of the parameters.
                    if (cameraSource.camera == null) {
                        return;
                    }

                    Camera.Parameters parameters = cameraSource.camera.getParameters();
                    if (!parameters.isZoomSupported()) {
                        Log.w("OpenCameraSource", "Zoom is not supported on this device");
                        return;
                    }

                    int maxZoom = parameters.getMaxZoom();
                    // Zoom is shifted up by one so that zoom 0 can still be multiplied. Example
                    // with maxZoom 30 and current zoom 4: a stretch by 2 gives 5 + 3 × 2 = 11,
                    // which becomes 10. A pinch by 0.5 gives 2.5, which Math.round turns into 3,
                    // so the zoom becomes 2.
                    float currentZoom = (float) (parameters.getZoom() + 1);
                    float newZoom;
                    if (scaleFactor > 1.0F) {
                        newZoom = currentZoom + maxZoom / 10.0F * scaleFactor;
                    } else {
                        newZoom = currentZoom * scaleFactor;
                    }

                    int actualZoom = Math.round(newZoom) - 1;
                    // Clamps the result to the camera's valid range of 0 to maxZoom.
                    if (actualZoom < 0) {
                        actualZoom = 0;
                    } else if (actualZoom > maxZoom) {
                        actualZoom = maxZoom;
                    }

                    parameters.setZoom(actualZoom);
                    cameraSource.camera.setParameters(parameters);
                }

            }
        }
    }

    public final class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            // Raw coordinates are screen-based, so they are shifted by the overlay's screen
            // position before each graphic is tested.
            float x = e.getRawX();
            float y = e.getRawY();
            GraphicOverlay<OcrGraphic> graphicsOverlay = graphicOverlay;
            GraphicOverlay.Graphic tappedGraphic = null;
            // Find the graphic under the tap, in overlay coordinates.
            synchronized (graphicsOverlay.lock) {
                // The location array receives the overlay's top-left corner on screen. For
                // example, a tap at raw (300, 500) on an overlay at (0, 200) is tested at (300,
                // 300).
                int[] location = new int[2];
                graphicsOverlay.getLocationOnScreen(location);
                Iterator iterator = graphicsOverlay.graphics.iterator();
                while (iterator.hasNext()) {
                    GraphicOverlay.Graphic graphic = (GraphicOverlay.Graphic) iterator.next();
                    // The first graphic that contains the point wins, even where graphics overlap.
                    if (graphic.contains(x - location[0], y - location[1])) {
                        tappedGraphic = graphic;
                        break;
                    }
                }
            }
            // The cast assumes every graphic on this overlay is an OcrGraphic, matching the
            // overlay's type parameter.
            OcrGraphic ocrGraphic = (OcrGraphic) tappedGraphic;

            TextBlock text = null;
            if (ocrGraphic != null) {
                text = ocrGraphic.textBlock;

                if (text != null && text.getValue() != null) {
                    Log.d("OcrCaptureActivity", new StringBuilder("text data is being spoken! ").append(text.getValue()).toString());
                    // QUEUE_FLUSH drops anything still being spoken. The four-argument speak
                    // exists only from API 21, so older devices use the three-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // Device is running lollipop or later.
                        textToSpeech.speak(text.getValue(), TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        // Device is running older version of android.
                        textToSpeech.speak(text.getValue(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                } else {
                    Log.d("OcrCaptureActivity", "text data is null");
                }
            } else {
                Log.d("OcrCaptureActivity", "no text detected");
            }

            // The tap counts as consumed whenever the tapped graphic had a text block, even one
            // with a null value; otherwise the superclass decides.
            return text != null || super.onSingleTapConfirmed(e);
        }
    }

}
