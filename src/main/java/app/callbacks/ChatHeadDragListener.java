/*
 * Lets the user drag the floating translation window by touch. A down event saves the finger's raw
 * screen point and the window's layout offset into fields of the service. Each move places the
 * window at that saved offset plus how far the finger has travelled. The up event repeats that sum
 * and then moves the window vertically so that its bottom, plus a small margin, stays on screen.
 * DragTouchListener also writes the service's touchDownX and touchDownY, so a move or up without a
 * fresh down uses whichever listener wrote them last.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixlatra.malayalambengalitranslator.CBTranslatorWatcherService;

public final class ChatHeadDragListener implements View.OnTouchListener {

    public final CBTranslatorWatcherService service;

    public ChatHeadDragListener(CBTranslatorWatcherService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // This params object is edited in place and handed back to the window manager, so the x
        // set during moves is still in it at the up step.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.translationView.getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based and so stay steady while the window moves under
                // the finger; view-relative coordinates would shift with it.
                service.touchDownX = x;
                service.touchDownY = y;
                service.viewDownX = layoutParams.x;
                service.viewDownY = layoutParams.y;
                break;

            case MotionEvent.ACTION_UP:
                int dx = x - service.touchDownX;
                int dy = y - service.touchDownY;
                int newX = service.viewDownX + dx;
                int newY = service.viewDownY + dy;

                // 25 dp (75 px at density 3.0) is reserved below the view.
                int twentyFiveDp = (int) Math.ceil(25 * service.getApplicationContext().getResources().getDisplayMetrics().density);

                // keep the view vertically inside the screen
                if (newY >= 0) {
                    // Example at density 3.0, with a screen 1920 px tall and a view 600 px tall:
                    // newY 1400 gives 1400 + 75 + 600 = 2075, which is over 1920, so newY becomes
                    // 1920 − 75 − 600 = 1245.
                    if ((newY + twentyFiveDp + service.translationView.getHeight()) > service.screenSize.y) {
                        newY = service.screenSize.y - twentyFiveDp - service.translationView.getHeight();
                    }
                } else {
                    // A drag past the top edge snaps the window to y 0.
                    newY = 0;
                }
                // Only y is clamped; x keeps where the move left it.
                layoutParams.y = newY;
                service.windowManager.updateViewLayout(service.translationView, layoutParams);
                break;

            case MotionEvent.ACTION_MOVE:
                int diffX = x - service.touchDownX;
                int diffY = y - service.touchDownY;
                newX = service.viewDownX + diffX;
                newY = service.viewDownY + diffY;
                layoutParams.x = newX;
                layoutParams.y = newY;
                service.windowManager.updateViewLayout(service.translationView, layoutParams);
                break;

            default:
                // Other actions, such as a cancel, are reported as unhandled and leave the window
                // where the last move put it, without the vertical clamp.
                return false;
        }

        return true;
    }
}
