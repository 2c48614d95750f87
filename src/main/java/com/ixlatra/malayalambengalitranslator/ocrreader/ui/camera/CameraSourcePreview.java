/*
 * Hosts a SurfaceView and starts the camera source on it only when a start has been requested, the
 * surface exists and a camera source is set. startIfReady runs from surfaceCreated and can also be
 * called by the owner after it sets cameraSource and startRequested, so whichever happens last
 * starts the camera. After a start, the overlay is given the preview size so its graphics scale to
 * the view.
 */
package com.ixlatra.malayalambengalitranslator.ocrreader.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import camera.CameraSource;

import java.io.IOException;

/**
 * The camera preview: a surface that the camera source starts on once both are ready.
 */
public class CameraSourcePreview extends ViewGroup {
    public final SurfaceView surfaceView;
    public boolean startRequested, surfaceAvailable;
    public CameraSource cameraSource;
    public GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                // surfaceCreated cannot throw a checked exception, so a failed start is swallowed
                // here and the camera stays unstarted.
                try {
                    startIfReady();
                } catch (IOException ignored) {
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void startIfReady() throws IOException {
        // Returns quietly while any condition is unmet; the later of the request and the surface
        // then triggers the start.
        if (!startRequested || !surfaceAvailable || cameraSource == null) return;
        cameraSource.start(surfaceView.getHolder());
        if (overlay != null) overlay.setCameraInfo(cameraSource.previewWidth, cameraSource.previewHeight);
        // Clearing the request means a later surfaceCreated, after the surface is destroyed and
        // recreated, starts nothing unless a start is requested again.
        startRequested = false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child, here the one surface, fills the whole view; right - left and bottom - top
        // are this view's width and height.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, right - left, bottom - top);
    }
}
