package outcome;

import result.ResultFailures;

/**
 * Reads an outcome that may be a failure.
 */
public final class Outcomes {
    public static Throwable exceptionOrNull(Object outcome) {
        return outcome instanceof ResultFailures.Failure ? ((ResultFailures.Failure) outcome).exception : null;
    }
}
