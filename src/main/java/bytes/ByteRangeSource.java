package bytes;

/**
 * Gives a copy of a range of a byte array.
 */
public interface ByteRangeSource {
    byte[] copyRange(byte[] data, int offset, int length);
}
