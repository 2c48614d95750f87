/*
 * Performs one of three jobs on its target, selected by mode when run. Mode 0 moves a Carousel's
 * MotionLayout to one of two states. Mode 1 calls c on the target. Any other mode reloads the
 * first batch of lessons into YourLessonsActivity and resets its screen. The target must be of the
 * type its mode expects, or run throws ClassCastException.
 */
package app.lessons2;

import android.view.View;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.emoji2.text.l_2;

import com.ixlatra.malayalambengalitranslator.YourLessonsActivity;

import java.util.ArrayList;

public final class LessonLoadTask
implements Runnable {
    public final int mode;
    public final Object target;

    public LessonLoadTask(Object object, int mode) {
        this.mode = mode;
        this.target = object;
    }

    @Override
    public final void run() {
        int task = this.mode;
        if (task != 0) {
            if (task != 1) {
                YourLessonsActivity activity = (YourLessonsActivity) this.target;
                // Paging restarts: currentPage goes to 1 and totalCount is read again. Clearing
                // and then adding keeps the same list object and replaces only its contents.
                ArrayList lessons = activity.dbHelper.searchLessons(0, 15, "");
                activity.currentPage = 1;
                activity.totalCount = activity.dbHelper.countLessonsByName("");
                activity.lessons.clear();
                activity.lessons.addAll(lessons);
                activity.lessonAdapter.notifyDataSetChanged();
                // The list and add button appear and the progress bar goes away.
                activity.lessonList.setVisibility(View.VISIBLE);
                activity.fabAddLesson.setVisibility(View.VISIBLE);
                activity.progressBar.setVisibility(View.GONE);
                // Resets the screen's loading flag and leaves selection mode, so the screen
                // returns to its normal state.
                activity.loadingMore = false;
                activity.setSelectionMode(false);
            } else {
                ((l_2.b_2) this.target).c();
            }
        } else {
            Carousel carousel = (Carousel) this.target;
            // Uses the same duration both as the transition duration and in the call below.
            MotionLayout motionLayout = (MotionLayout) carousel.getParent();
            int duration = field(carousel, "mAnimateTargetDelay");
            motionLayout.setTransitionDuration(duration);
            int state = field(carousel, "mTargetIndex") < carousel.getCurrentIndex()
                    ? field(carousel, "previousState") : field(carousel, "nextState");
            // A layout that is not yet attached only keeps the state until it is.
            motionLayout.transitionToState(state, duration);
        }
    }

    // Carousel keeps its target index, states and delay private.
    private static int field(Carousel carousel, String name) {
        try {
            java.lang.reflect.Field field = Carousel.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(carousel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
