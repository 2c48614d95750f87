/*
 * The per-thread registry of running DynamicAnimations: the callbacks that take frames, and those
 * whose start is delayed. A finished animation leaves both.
 */
package app.animation;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public class AnimationHandler {

    /**
     * A callback that takes each frame time while its animation runs.
     */
    public interface AnimationFrameCallback {
        /**
         * @return true when the animation has ended
         */
        boolean doAnimationFrame(long frameTime);
    }

    public static final ThreadLocal<AnimationHandler> threadHandler = new ThreadLocal<>();

    public final SimpleArrayMap<AnimationFrameCallback, Long> delayedCallbacks = new SimpleArrayMap<>();

    public final ArrayList<AnimationFrameCallback> animationCallbacks = new ArrayList<>();

    // Set when a finished callback leaves a null slot in animationCallbacks.
    public boolean listDirty;
}
