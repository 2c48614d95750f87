/*
 * A DynamicAnimation driven by a SpringForce towards its final position.
 */
package app.animation;

public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {

    public final SpringForce springForce = new SpringForce();

    // A final position that takes effect on the next frame; Float.MAX_VALUE when there is none.
    public float pendingPosition = Float.MAX_VALUE;

    // Set to jump to the final position on the next frame.
    public boolean endRequested;

    public SpringAnimation(Object object, float finalPosition) {
        super(object);
        springForce.finalPosition = finalPosition;
        // The spring settles once its value is within three quarters of the smallest visible
        // change; a speed of that much per 16 ms frame counts as still.
        springForce.valueThreshold = minVisibleChange * 0.75;
        springForce.velocityThreshold = springForce.valueThreshold * 62.5;
    }
}
