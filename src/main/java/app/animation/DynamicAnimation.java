/*
 * Animates one float property of a target object with a spring, one frame at a time.
 * doAnimationFrame takes each frame time, steps value and velocity through the SpringAnimation's
 * SpringForce, clamps the value and writes it through setPropertyValue. When the spring settles or
 * an end is requested, it leaves the thread's AnimationHandler and notifies the end listeners. The
 * method casts this to SpringAnimation, so only that subclass can run frames. The animated
 * property is always AnimatedProperties.TARGET_PROPERTY, and minVisibleChange is derived from it.
 */
package app.animation;

import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import app.properties.AnimatedProperties;

import java.util.ArrayList;

/**
 * Base of a physics-based animation that drives a float property of a target object frame by
 * frame.
 *
 * @param <T> subclass of DynamicAnimation
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> implements AnimationHandler.AnimationFrameCallback {

    /**
     * A ViewProperty holds a float value that can be set on views
     */
    public abstract static class ViewProperty extends FloatPropertyCompat<Object> {
        public ViewProperty() {
            super(null);
        }
    }

    /**
     * An object that hosts the value and velocity during the force-driven animation.
     */
    public static final class ValueVelocity {
        /**
         * Value of the object during the animation.
         */
        public float value;

        /**
         * Velocity of the object during the animation.
         */
        public float velocity;
    }

    // Properties that are natively supported by the DynamicAnimation.
    public static final ViewProperty SCALE_X = new ViewProperty() {
        // Each built-in property reads with getValue and writes with setValue, casting the target
        // to View, so these properties work only on View targets.
        @Override
        public final float getValue(Object view) {
            return ((View) view).getScaleX();
        }

        @Override
        public final void setValue(Object view, float value) {
            ((View) view).setScaleX(value);
        }
    };
    public static final ViewProperty SCALE_Y = new ViewProperty() {
        @Override
        public final float getValue(Object view) {
            return ((View) view).getScaleY();
        }

        @Override
        public final void setValue(Object view, float value) {
            ((View) view).setScaleY(value);
        }
    };
    public static final ViewProperty ROTATION = new ViewProperty() {
        @Override
        public final float getValue(Object view) {
            return ((View) view).getRotation();
        }

        @Override
        public final void setValue(Object view, float value) {
            ((View) view).setRotation(value);
        }
    };
    public static final ViewProperty ROTATION_X = new ViewProperty() {
        @Override
        public final float getValue(Object view) {
            return ((View) view).getRotationX();
        }

        @Override
        public final void setValue(Object view, float value) {
            ((View) view).setRotationX(value);
        }
    };
    public static final ViewProperty ROTATION_Y = new ViewProperty() {
        @Override
        public final float getValue(Object view) {
            return ((View) view).getRotationY();
        }

        @Override
        public final void setValue(Object view, float value) {
            ((View) view).setRotationY(value);
        }
    };
    public static final ViewProperty ALPHA = new ViewProperty() {
        @Override
        public final float getValue(Object view) {
            return ((View) view).getAlpha();
        }

        @Override
        public final void setValue(Object view, float value) {
            ((View) view).setAlpha(value);
        }
    };

    /**
     * Set to zero whenever the spring settles or an end is requested.
     */
    public float velocity;

    // Current animation value.
    public float value;

    // Whether the start value has been set.
    public boolean startValueSet;

    // Whether the animation is currently running.
    public boolean running;

    // Lower bound the animation value is clamped to.
    public float minValue;

    // Last frame time maintained to compute the time elapsed since last frame.
    public long lastFrameTime;

    /**
     * Null entries are skipped during notification and pruned afterwards.
     */
    public final ArrayList<OnAnimationEndListener> endListeners;
    public final ArrayList<OnAnimationUpdateListener> updateListeners;

    public final Object target;
    /**
     * Always AnimatedProperties.TARGET_PROPERTY; the constructor offers no choice of property.
     */
    public final ViewProperty property;

    // Smallest change of the property value that is visible, chosen by the kind of property.
    public float minVisibleChange;

    /**
     * An animation listener that receives notifications when an animation ends.
     */
    public interface OnAnimationEndListener {
        /**
         * Notifies the end of an animation.
         */
        void onAnimationEnd();
    }

    /**
     * An animation update listener that receives notifications during the animation.
     */
    public interface OnAnimationUpdateListener {
        /**
         * Notifies the occurrence of another frame of the ongoing animation.
         */
        void onAnimationUpdate();
    }

    /**
     * Constructs an animation of the given object's animated property.
     *
     * @param object the object on which the property is animated
     */
    public DynamicAnimation(Object object) {
        ViewProperty animatedProperty = AnimatedProperties.TARGET_PROPERTY;
        velocity = 0.0f;
        // value starts at Float.MAX_VALUE and minValue at -Float.MAX_VALUE, so the clamps in
        // doAnimationFrame change nothing until these are narrowed.
        value = Float.MAX_VALUE;
        startValueSet = false;
        running = false;
        minValue = -Float.MAX_VALUE;
        lastFrameTime = 0L;
        endListeners = new ArrayList<>();
        updateListeners = new ArrayList<>();
        target = object;
        property = animatedProperty;
        // The match is by identity. Rotations use 0.1, while alpha and scale use 1/256, about
        // 0.0039. A property that is none of these built-ins gets 1.
        if (property == ROTATION || property == ROTATION_X || property == ROTATION_Y) {
            minVisibleChange = 0.1f;
        } else if (property == ALPHA) {
            minVisibleChange = 1f / 256;
        } else if (property == SCALE_X || property == SCALE_Y) {
            minVisibleChange = 1f / 256;
        } else {
            // Default to pixel value as the unit.
            minVisibleChange = 1f;
        }
    }

    /**
     * Advances the animation to the given frame time.
     *
     * @param frameTime the time of the current frame
     * @return true if the animation has ended, false otherwise
     */
    @Override
    public final boolean doAnimationFrame(long frameTime) {
        long previousFrameTime = lastFrameTime;
        int i = 0;
        // lastFrameTime 0 means no earlier frame exists. The first frame therefore takes no
        // physics step with an unknown delta and returns false so the animation keeps running.
        if (previousFrameTime == 0L) {
            // First frame: only record the time and apply the current value.
            lastFrameTime = frameTime;
            setPropertyValue(value);
            return false;
        }
        // With frames 16 ms apart, deltaT is 16.
        long deltaT = frameTime - previousFrameTime;
        lastFrameTime = frameTime;
        SpringAnimation animation = (SpringAnimation) this;
        boolean finished;
        // An end request jumps straight to the final position, taking any pending position first,
        // sets velocity to zero and finishes on this frame.
        if (animation.endRequested) {
            float pendingPosition = animation.pendingPosition;
            // Float.MAX_VALUE marks that there is no pending position.
            if (pendingPosition != Float.MAX_VALUE) {
                animation.springForce.finalPosition = pendingPosition;
                animation.pendingPosition = Float.MAX_VALUE;
            }
            animation.value = (float) animation.springForce.finalPosition;
            animation.velocity = 0.0f;
            animation.endRequested = false;
            finished = true;
        } else {
            if (animation.pendingPosition != Float.MAX_VALUE) {
                // Run half the frame towards the old end position, the other half towards the new one.
                SpringForce force = animation.springForce;
                double lastPosition = force.finalPosition;
                double currentValue = animation.value;
                double currentVelocity = animation.velocity;
                // Integer division drops an odd millisecond: a delta of 17 runs as two steps of 8,
                // covering 16 ms.
                long halfDeltaT = deltaT / 2L;
                ValueVelocity massState = force.updateValues(currentValue, currentVelocity, halfDeltaT);
                SpringForce newForce = animation.springForce;
                newForce.finalPosition = animation.pendingPosition;
                animation.pendingPosition = Float.MAX_VALUE;
                ValueVelocity newMassState = newForce.updateValues(massState.value, massState.velocity, halfDeltaT);
                animation.value = newMassState.value;
                animation.velocity = newMassState.velocity;
            } else {
                ValueVelocity massState = animation.springForce.updateValues(animation.value, animation.velocity, deltaT);
                animation.value = massState.value;
                animation.velocity = massState.velocity;
            }
            // The value is clamped below by minValue; the upper limit is only Float.MAX_VALUE.
            animation.value = Math.max(animation.value, animation.minValue);
            animation.value = Math.min(animation.value, Float.MAX_VALUE);
            float currentValue = animation.value;
            float currentVelocity = animation.velocity;
            SpringForce force = animation.springForce;
            // Both speed and distance must fall under their thresholds. A slow spring still far
            // from its final position keeps running. Once both are under, the value snaps exactly
            // to the final position.
            if (!(Math.abs(currentVelocity) < force.velocityThreshold && Math.abs(currentValue - (float) force.finalPosition) < force.valueThreshold)) {
                finished = false;
            } else {
                animation.value = (float) animation.springForce.finalPosition;
                animation.velocity = 0.0f;
                finished = true;
            }
        }
        // Clamping here also covers the end-request path, which skips the clamp above.
        value = Math.min(value, Float.MAX_VALUE);
        value = Math.max(value, minValue);
        setPropertyValue(value);
        if (finished) {
            running = false;
            // Each thread creates its handler the first time it is needed.
            ThreadLocal<AnimationHandler> threadHandler = AnimationHandler.threadHandler;
            if (threadHandler.get() == null) {
                threadHandler.set(new AnimationHandler());
            }
            AnimationHandler handler = threadHandler.get();
            handler.delayedCallbacks.remove(this);
            // The slot is set to null instead of being removed, so the list keeps its size and
            // positions. listDirty records that null slots now exist.
            int index = handler.animationCallbacks.indexOf(this);
            if (index >= 0) {
                handler.animationCallbacks.set(index, null);
                handler.listDirty = true;
            }
            // Resetting lastFrameTime sends the next run through the first-frame path again.
            lastFrameTime = 0L;
            startValueSet = false;
            // Reuses i from the top of the method, which is still 0 at this point.
            for (; i < endListeners.size(); i++) {
                if (endListeners.get(i) != null) {
                    endListeners.get(i).onAnimationEnd();
                }
            }
            ArrayList<OnAnimationEndListener> listeners = endListeners;
            int size = listeners.size();
            // Removing from the back means each removal shifts only entries that have already been
            // checked.
            while (--size >= 0) {
                if (listeners.get(size) == null) {
                    listeners.remove(size);
                }
            }
        }
        return finished;
    }

    /**
     * Sets the new animation value on the target property and notifies the update listeners.
     *
     * @param value the new animation value to be applied to the target property.
     */
    public final void setPropertyValue(float value) {
        // Hands the target and value to the property's setValue before any update listener runs,
        // so listeners see the new value already applied.
        property.setValue(target, value);
        for (int i = 0; i < this.updateListeners.size(); i++) {
            if (this.updateListeners.get(i) != null) {
                this.updateListeners.get(i).onAnimationUpdate();
            }
        }
        ArrayList<OnAnimationUpdateListener> listeners = this.updateListeners;
        int size = listeners.size();
        while (--size >= 0) {
            if (listeners.get(size) == null) {
                listeners.remove(size);
            }
        }
    }
}
