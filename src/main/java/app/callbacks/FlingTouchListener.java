/*
 * Feeds every touch on a view to a GestureDetector and calls onSwipeLeft or onSwipeRight when a
 * fling travels at least 100 px, more across than down, at 100 px/s or faster; subclasses supply
 * the two actions.
 */
package app.callbacks;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a card into onSwipeLeft or onSwipeRight.
 */
public abstract class FlingTouchListener implements View.OnTouchListener {
    public static final int MIN_DISTANCE = 100;
    public static final int MIN_VELOCITY = 100;
    public final GestureDetector gestureDetector;

    public FlingTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) return false;
                float distanceX = end.getX() - start.getX();
                // A drag of -150 px across and 40 px down at -800 px/s passes all three tests and
                // counts as a left swipe; one that moves further down than across is not handled.
                if (Math.abs(distanceX) < Math.abs(end.getY() - start.getY())
                        || Math.abs(distanceX) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) return false;
                if (distanceX < 0) onSwipeLeft();
                else onSwipeRight();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
