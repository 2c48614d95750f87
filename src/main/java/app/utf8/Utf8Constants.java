package app.utf8;

/**
 * The processor the UTF-8 helpers share.
 */
public final class Utf8Constants {
    public static final Utf8Processor placeholder = new Utf8Coder();
}
