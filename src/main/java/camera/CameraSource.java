/*
 * Opens the camera under lock, picks the supported preview size nearest the requested one, applies
 * focus and flash modes only when the camera lists them, and starts the preview with a callback
 * that hands each NV21 frame to frameProcessor. FrameProcessingRunnable keeps at most one frame
 * pending and runs the detector on a single background thread, so frames that come in while one is
 * being read replace each other. stop releases the camera under the same lock. frameProcessor must
 * be set before start, since the callback calls it for every frame.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the camera preview on a surface and hands its frames, one at a time, to a detector.
 */
public class CameraSource {
    public final Object lock = new Object();
    public Context context;
    public int facing;
    public int requestedPreviewWidth, requestedPreviewHeight;
    public float requestedFps;
    public String flashMode, focusMode;
    public FrameProcessingRunnable frameProcessor;
    public Camera camera;
    public int previewWidth, previewHeight;

    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (lock) {
            // A second start while the camera is open changes nothing and returns the same source.
            if (camera != null) return this;
            camera = Camera.open(facing);
            if (camera == null) throw new IOException("No camera");
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            if (size != null) parameters.setPreviewSize(size.width, size.height);
            if (focusMode != null && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(focusMode)) parameters.setFocusMode(focusMode);
            if (flashMode != null && parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(flashMode)) parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            // Read back after setParameters so frames are sized by what the camera reports; the
            // requested size is the fallback.
            Camera.Size preview = camera.getParameters().getPreviewSize();
            previewWidth = preview != null ? preview.width : requestedPreviewWidth;
            previewHeight = preview != null ? preview.height : requestedPreviewHeight;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, cam) -> frameProcessor.setNextFrame(data, previewWidth, previewHeight));
            camera.startPreview();
            return this;
        }
    }

    public Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size size : sizes) {
            // Distance is the sum of the width and height gaps: for 1280x720 requested, 1024x768
            // scores 256+48=304 and beats 1920x1080 at 640+360=1000; on a tie the earlier size
            // stays.
            if (best == null || Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight)
                    < Math.abs(best.width - requestedPreviewWidth) + Math.abs(best.height - requestedPreviewHeight)) best = size;
        }
        return best;
    }

    public void stop() {
        synchronized (lock) {
            if (camera == null) return;
            camera.stopPreview();
            // Clearing the callback before release stops further frames reaching frameProcessor.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** Reads the newest preview frame with the detector while no other frame is being read. */
    public final class FrameProcessingRunnable implements Runnable {
        public final Detector<?> detector;
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public byte[] pendingFrame;
        public int width, height;
        public boolean busy;

        public FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }

        public synchronized void setNextFrame(byte[] data, int width, int height) {
            pendingFrame = data;
            this.width = width;
            this.height = height;
            // Only schedules when idle; otherwise the frame waits in pendingFrame, and one that
            // arrives during a run is read only once a later frame schedules the next run.
            if (!busy && !executor.isShutdown()) {
                busy = true;
                executor.execute(this);
            }
        }

        @Override
        public void run() {
            byte[] data;
            synchronized (this) {
                data = pendingFrame;
                pendingFrame = null;
            }
            if (data != null) {
                // The frame's brightness plane (the first width x height bytes of NV21) as a grey
                // picture is all the text reader needs.
                int[] pixels = new int[width * height];
                for (int i = 0; i < pixels.length; i++) {
                    int grey = data[i] & 0xff;
                    pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
                }
                Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                detector.receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
            }
            synchronized (this) {
                busy = false;
            }
        }

        public void release() {
            // After shutdownNow, setNextFrame's isShutdown check stops any further runs from being
            // scheduled.
            executor.shutdownNow();
            detector.release();
        }
    }
}
