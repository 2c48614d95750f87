/*
 * Redraws recognition boxes from a Leptonica Pixa on the UI thread: it copies the task activity's
 * recognizedTexts and the pixa into the CaptureTextView, recomputes the view and image scale
 * factors, and rebuilds highlightPath with one clockwise rectangle per Rect from
 * pixa.getBoxRects(), mapped through mapToView, before invalidating.
 */
package com.ixlatra.malayalambengalitranslator;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.googlecode.leptonica.android.Pixa;
import com.ixlatra.malayalambengalitranslator.view.CaptureTextView;

public final class ShowPixaBoxesRunnable implements Runnable {
    public final CaptureTextActivity.RecognizeTextTask parent;
    public final CaptureTextActivity activity;
    public final Pixa pixa;

    public ShowPixaBoxesRunnable(CaptureTextActivity.RecognizeTextTask recognizeTextTask, CaptureTextActivity activity, Pixa pixa) {
        parent = recognizeTextTask;
        this.activity = activity;
        this.pixa = pixa;
    }

    @Override
    public final void run() {
        // Skips all view changes if the task was cancelled or the activity destroyed before this
        // runnable ran.
        if (activity == null || parent.isCancelled() || activity.isDestroyed()) {
            return;
        }

        CaptureTextView captureView = activity.captureView;

        captureView.texts = activity.recognizedTexts;

        captureView.viewScaleX = 1f * captureView.getWidth() / captureView.getDrawable().getIntrinsicWidth();
        captureView.viewScaleY = 1f * captureView.getHeight() / captureView.getDrawable().getIntrinsicHeight();

        captureView.imageScaleX = 1f * captureView.getDrawable().getIntrinsicWidth() / captureView.getWidth();
        captureView.imageScaleY = 1f * captureView.getDrawable().getIntrinsicHeight() / captureView.getHeight();

        // The path is reset first so boxes from an earlier recognition are not drawn again.
        captureView.highlightPath.reset();

        captureView.pixa = pixa;

        for (Rect rect : pixa.getBoxRects()) {
            RectF b = captureView.mapToView(rect);
            captureView.highlightPath.addRect(b, Path.Direction.CW);
        }

        captureView.invalidate();
    }
}
