package app.callbacks;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixlatra.malayalambengalitranslator.CBTranslatorWatcherService;

/**
 * Drags the expanded translation view and, on release, clamps it vertically inside the screen.
 */
public final class ChatHeadDragListener implements View.OnTouchListener {

    public final CBTranslatorWatcherService service;

    public ChatHeadDragListener(CBTranslatorWatcherService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.translationView.getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                long startTime = System.currentTimeMillis();
                service.spareIntM = x;
                service.spareIntN = y;
                service.spareIntO = layoutParams.x;
                service.spareIntP = layoutParams.y;
                break;

            case MotionEvent.ACTION_UP:
                int dx = x - service.spareIntM;
                int dy = y - service.spareIntN;
                int newX = service.spareIntO + dx;
                int newY = service.spareIntP + dy;

                // Despite the name this is 25 dp; at density 3.0 it is 75 px, reserved below the
                // view.
                int thirdyFiveDp = (int) Math.ceil(25 * service.getApplicationContext().getResources().getDisplayMetrics().density);

                // keep the view vertically inside the screen
                if (newY >= 0) {
                    if ((newY + thirdyFiveDp + service.translationView.getHeight()) > service.screenSize.y) {
                        newY = service.screenSize.y - thirdyFiveDp - service.translationView.getHeight();
                    }
                } else {
                    newY = 0;
                }
                // Only y is clamped; x keeps where the move left it.
                layoutParams.y = newY;
                service.windowManager.updateViewLayout(service.translationView, layoutParams);
                break;

            case MotionEvent.ACTION_MOVE:
                int diffX = x - service.spareIntM;
                int diffY = y - service.spareIntN;
                newX = service.spareIntO + diffX;
                newY = service.spareIntP + diffY;
                layoutParams.x = newX;
                layoutParams.y = newY;
                service.windowManager.updateViewLayout(service.translationView, layoutParams);
                break;

            // Other actions are left unhandled so the view can process them.
            default:
                return false;
        }

        return true;
    }
}
