package app.utf8;

import java.nio.ByteBuffer;

/**
 * Encodes chars to UTF-8 and checks UTF-8 bytes.
 */
public abstract class Utf8Processor {
    /** Writes the chars into a direct buffer at its position and moves the position on. */
    public abstract void encodeUtf8Direct(CharSequence in, ByteBuffer out);

    /** Writes the chars into the array from pos and returns the index after the last byte. */
    public abstract int encodeUtf8(CharSequence in, byte[] out, int pos, int avail);

    /** 0 for well-formed bytes, -1 for malformed ones, else the state of an unfinished sequence. */
    public abstract int partialIsValidUtf8(byte[] bytes, int offset, int limit);
}
