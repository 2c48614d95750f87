/*
 * Drags the minimized bubble around the screen and, on a quick tap, replaces it with the full
 * translation window. Down records the time, the bubble's layout offset and the finger's raw
 * point. Moves shift the bubble by the finger's travel. Up decides between a tap and a drag. Both
 * views are placed with the service's single overlayParams object, so the translation window opens
 * where the bubble was, shifted left if it would run past the right edge.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.ixlatra.malayalambengalitranslator.CBTranslatorWatcherService;

public final class DragTouchListener implements View.OnTouchListener {

    public final CBTranslatorWatcherService service;
    /**
     * Bubble offset at the latest down; each move adds the finger's travel to it.
     */
    public int ttInitialX, ttInitialY;
    /**
     * Raw finger position at the latest down. It is not updated during moves, so every move
     * measures from the start of the gesture.
     */
    public float ttPreviousX;
    public float ttPreviousY;
    /**
     * Wall-clock time of the latest down in ms, used to time the press.
     */
    public long downTime;

    public DragTouchListener(CBTranslatorWatcherService service) {
        this.service = service;
        downTime = 0;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int MaxClickDistance = 5;
        int MaxClickDuration = 300;
        long PressDuration;
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                ttInitialX = service.overlayParams.x;
                ttInitialY = service.overlayParams.y;
                ttPreviousX = event.getRawX();
                ttPreviousY = event.getRawY();
                service.touchDownX = X;
                service.touchDownY = Y;

                return true;

            case MotionEvent.ACTION_UP:
                service.expandedContainer.setVisibility(View.VISIBLE);
                int moveDistX = (X - service.touchDownX);
                int moveDistY = (Y - service.touchDownY);
                PressDuration = System.currentTimeMillis() - downTime;

                // Tap rule: under 5 px of travel on each axis and under 300 ms. A 3 px, 200 ms
                // press counts as a tap; an 8 px or a 400 ms press is a drag and leaves the bubble
                // where it is.
                if (Math.abs(moveDistX) < MaxClickDistance && Math.abs(moveDistY) < MaxClickDistance && PressDuration < MaxClickDuration) {
                    // a short tap without movement swaps the minimized view for the translation view

                    service.expandedContainer.setVisibility(View.VISIBLE);
                    // The bubble is removed before the translation window is added, so the two are
                    // not on screen together.
                    service.windowManager.removeView(service.minimizedView);
                    // The width is read at each tap; a zero width means the translation view was
                    // never shown, so it opens at the left edge.
                    service.translationViewWidth = service.translationView.getWidth();
                    if (service.translationViewWidth == 0) {
                        service.overlayParams.x = 0;
                    } else if ((service.overlayParams.x + service.translationViewWidth) > service.screenSize.x) {
                        service.overlayParams.x = service.screenSize.x - service.translationView.getWidth();
                    }
                    service.windowManager.addView(service.translationView, service.overlayParams);
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                service.overlayParams.x = ttInitialX + (int) (event.getRawX() - ttPreviousX);
                service.overlayParams.y = ttInitialY + (int) (event.getRawY() - ttPreviousY);
                service.windowManager.updateViewLayout(service.minimizedView, service.overlayParams);

                return true;
        }

        // Any other action is left unhandled.
        return false;
    }
}
