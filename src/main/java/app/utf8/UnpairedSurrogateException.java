package app.utf8;

/**
 * A high surrogate without its low surrogate, or a low one without its high one.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super("Unpaired surrogate at index " + index + " of " + length);
    }
}
