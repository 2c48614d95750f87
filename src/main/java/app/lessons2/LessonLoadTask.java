/*
 * Performs one of three jobs on its target, selected by mode when run. Mode 0 moves a Carousel's
 * MotionLayout to one of two states. Mode 1 calls c on the target. Any other mode reloads the
 * first batch of lessons into YourLessonsActivity and resets its screen. The target must be of the
 * type its mode expects, or run throws ClassCastException.
 */
package app.lessons2;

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
                ArrayList lessons = activity.dbHelper.getLessons(0, 15, "");
                activity.currentPage = 1;
                activity.totalCount = activity.dbHelper.getLessonCount("");
                activity.lessons.clear();
                activity.lessons.addAll(lessons);
                activity.lessonAdapter.d();
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the list and add button
                // appear and the progress bar goes away.
                activity.lessonList.setVisibility(0);
                activity.fabAddLesson.setVisibility(0);
                activity.progressBar.setVisibility(8);
                // Resets the adapter's loading flag and leaves selection mode, so the screen
                // returns to its normal state.
                activity.lessonAdapter.loading = false;
                activity.setSelectionMode(false);
            } else {
                ((l_2.b_2) this.target).c();
            }
        } else {
            Carousel carousel = (Carousel) this.target;
            // Uses the same duration C both as the transition duration and in the call below.
            carousel.p.setTransitionDuration(carousel.C);
            int state = carousel.B < carousel.o ? carousel.u : carousel.v;
            MotionLayout motionLayout = carousel.p;
            int duration = carousel.C;
            // A layout that is not yet attached only gets the state written into u0, which is
            // created on first need; an attached one gets B called with the state and duration.
            if (!motionLayout.isAttachedToWindow()) {
                if (motionLayout.u0 == null) {
                    motionLayout.u0 = motionLayout.new g_2();
                }
                motionLayout.u0.d = state;
            } else {
                motionLayout.B(state, duration);
            }
        }
    }
}
