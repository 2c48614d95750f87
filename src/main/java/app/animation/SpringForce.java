/*
 * A damped spring pulling a value towards finalPosition. Its stiffness and damping ratio are fixed
 * (1500 and 0.5: a medium, bouncy spring), so the motion is the underdamped solution.
 */
package app.animation;

public final class SpringForce {

    private static final double STIFFNESS = 1500;

    private static final double DAMPING_RATIO = 0.5;

    public double finalPosition;

    // Below both thresholds, the animation settles at finalPosition.
    public double valueThreshold;

    public double velocityThreshold;

    /**
     * Moves a value and its velocity (per second) on by the given milliseconds.
     */
    public DynamicAnimation.ValueVelocity updateValues(double value, double velocity, long deltaT) {
        double naturalFreq = Math.sqrt(STIFFNESS);
        double dampedFreq = naturalFreq * Math.sqrt(1 - DAMPING_RATIO * DAMPING_RATIO);
        double decay = DAMPING_RATIO * naturalFreq;
        double t = deltaT / 1000d;
        double cosCoeff = value - finalPosition;
        double sinCoeff = (velocity + decay * cosCoeff) / dampedFreq;
        double envelope = Math.exp(-decay * t);
        double cos = Math.cos(dampedFreq * t);
        double sin = Math.sin(dampedFreq * t);
        double displacement = envelope * (cosCoeff * cos + sinCoeff * sin);
        DynamicAnimation.ValueVelocity state = new DynamicAnimation.ValueVelocity();
        state.value = (float) (displacement + finalPosition);
        state.velocity = (float) (-decay * displacement
                + envelope * dampedFreq * (sinCoeff * cos - cosCoeff * sin));
        return state;
    }
}
