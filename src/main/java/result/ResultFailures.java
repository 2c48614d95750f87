/*
 * Marks a failed outcome by wrapping its throwable in a Failure. create returns it as a plain
 * Object, so success values and failures can share one type, and Outcomes.exceptionOrNull tells
 * them apart.
 */
package result;

/**
 * Wraps a throwable as a failed outcome.
 */
public final class ResultFailures {
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    public static Object create(Throwable exception) {
        return new Failure(exception);
    }
}
