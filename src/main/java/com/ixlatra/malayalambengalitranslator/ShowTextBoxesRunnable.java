/*
 * Hands text detections to the CaptureTextView on the UI thread and redraws their outlines. It
 * stores the sparse array, sets scale factors between the view size and the drawable's intrinsic
 * size in both directions, rebuilds highlightPath with one clockwise rectangle per box mapped
 * through mapToView, then invalidates the view.
 */
package com.ixlatra.malayalambengalitranslator;
import com.google.android.gms.vision.text.TextBlock;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ixlatra.malayalambengalitranslator.view.CaptureTextView;

public final class ShowTextBoxesRunnable implements Runnable {
    public final CaptureTextActivity.RecognizeTextTask parent;
    public final CaptureTextActivity activity;
    public final SparseArray boxes;

    public ShowTextBoxesRunnable(CaptureTextActivity.RecognizeTextTask recognizeTextTask, CaptureTextActivity activity, SparseArray detections) {
        this.parent = recognizeTextTask;
        this.activity = activity;
        this.boxes = detections;

    }

    @Override
    public final void run() {
        // A posted runnable can run after the task is cancelled or the activity destroyed; then
        // the view is left untouched.
        if (activity == null || parent.isCancelled() || activity.isDestroyed()) {
            return;
        }

        CaptureTextView captureView = activity.captureView;

        captureView.textBoxes = boxes;

        // 1f forces float division: a 1080-wide view over a 2160-wide image gives viewScaleX 0.5
        // and imageScaleX 2.
        captureView.viewScaleX = 1f * captureView.getWidth() / captureView.getDrawable().getIntrinsicWidth();
        captureView.viewScaleY = 1f * captureView.getHeight() / captureView.getDrawable().getIntrinsicHeight();

        captureView.imageScaleX = 1f * captureView.getDrawable().getIntrinsicWidth() / captureView.getWidth();
        captureView.imageScaleY = 1f * captureView.getDrawable().getIntrinsicHeight() / captureView.getHeight();

        captureView.highlightPath.reset();

        for (int i = 0; i < boxes.size(); i++) {
            TextBlock textBox = (TextBlock) boxes.get(boxes.keyAt(i));

            RectF b = captureView.mapToView(textBox.getBoundingBox());
            captureView.highlightPath.addRect(b, Path.Direction.CW);
        }

        captureView.invalidate();
    }
}
