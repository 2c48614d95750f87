/*
 * Keeps a set of graphics, guarded by lock, which other threads add and clear while the UI thread
 * draws them in onDraw. setCameraInfo stores the preview frame size that Graphic.scaleX and scaleY
 * use to map frame coordinates to view pixels. Every change calls postInvalidate, which may be
 * called off the UI thread, to schedule a redraw.
 */
package com.ixlatra.malayalambengalitranslator.ocrreader.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview, scaled from preview-frame coordinates to the view.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    public final Object lock = new Object();
    /**
     * A HashSet gives no drawing order, and adding the same graphic twice keeps one copy.
     */
    public final Set<T> graphics = new HashSet<>();
    public int previewWidth, previewHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A thing drawn on the overlay. */
    public abstract static class Graphic {
        public final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public float scaleX(float x) {
            // Example: with a preview 640 wide and a view 1080 wide, x = 320 maps to 320 * 1080 /
            // 640 = 540. Until setCameraInfo sets a width, coordinates pass through unchanged
            // instead of dividing by zero.
            return overlay.previewWidth == 0 ? x : x * overlay.getWidth() / overlay.previewWidth;
        }

        public float scaleY(float y) {
            return overlay.previewHeight == 0 ? y : y * overlay.getHeight() / overlay.previewHeight;
        }

        public abstract void draw(Canvas canvas);

        /** Whether the point, in view coordinates, lies on this graphic. */
        public abstract boolean contains(float x, float y);
    }

    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holding the lock while drawing stops an add or clear on another thread from changing the
        // set during iteration.
        synchronized (lock) {
            for (Graphic graphic : graphics) graphic.draw(canvas);
        }
    }
}
