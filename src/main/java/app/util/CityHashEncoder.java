/*
 * Computes 64-bit CityHash-style hashes of byte arrays and also implements a few callbacks.
 * cityHash64 picks a mixing path by array length. Every path is built from the same pieces:
 * little-endian readers for 4- and 8-byte words, the hash16 multiply-xorshift combiner, and
 * weakHashLen32WithSeeds. That last piece writes its two results into a caller-owned long[2],
 * which lets the long-input loop carry state from one 64-byte block to the next. The Glide encode
 * method writes a ByteBuffer to a file, the track callbacks ignore their arguments, and the other
 * statics decode zigzag integers and format a short class name.
 */
package app.util;

import android.util.Log;

import com.ixlatra.malayalambengalitranslator.R;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.util.ByteBufferUtil;

import internal.DiscardingTrackSink;
import internal.SeekInfo;
import internal.TrackCallbacks;
import internal.TrackHost;
import internal.TrackSink;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CityHashEncoder implements Encoder<Object>, TrackHost, TrackCallbacks {
    public static final int[] RECYCLER_VIEW_ATTRS = {android.R.attr.orientation, android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable,
            R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
            R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount,
            R.attr.stackFromEnd};

    /**
     * Appends the simple class name, then '{' and the identity hash in hex, with no closing brace.
     * Anonymous classes have an empty simple name, so the text after the last dot of the full name
     * is used instead: a.b.Outer$1 gives Outer$1. A null target appends just null.
     */
    public static void appendSimpleName(Object target, StringBuilder sb) {
        String simpleName;
        if (target == null) {
            sb.append("null");
            return;
        }
        String classSimpleName = target.getClass().getSimpleName();
        if (classSimpleName.length() <= 0) {
            String name = target.getClass().getName();
            int lastIndexOf = name.lastIndexOf('.');
            if (lastIndexOf > 0) {
                simpleName = name.substring(lastIndexOf + 1);
            } else {
                simpleName = name;
            }
        } else {
            simpleName = classSimpleName;
        }
        sb.append(simpleName);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(target)));
    }
    @Override
    public boolean encode(Object data, File file, Options options) {
        // Only ByteBuffer data is accepted; any other type fails this cast with
        // ClassCastException, outside the try.
        ByteBuffer byteBuffer = (ByteBuffer) data;
        boolean written = false;
        try {
            ByteBufferUtil.toFile(byteBuffer, file);
            written = true;
        } catch (IOException e) {
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }
        }
        return written;
    }
    @Override
    public void onSeekInfo(SeekInfo seekInfo) {
    }
    /**
     * The top byte is not masked, so its sign carries into the result. Bytes 01 00 00 80 give
     * 0x80000001, a negative int, which is why cityHash64 masks reads with 0xffffffffL.
     */
    public static int readInt32LE(byte[] data, int offset) {
        return (data[offset + 3] << 24) | (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16);
    }
    /**
     * Zigzag decoding maps 0, 1, 2, 3 to 0, -1, 1, -2. For 3: 3 >>> 1 is 1, -(3 & 1) is -1, and 1
     * ^ -1 is -2.
     */
    public static long decodeZigZag64(long value) {
        return (value >>> 1) ^ (-(1 & value));
    }
    /**
     * Each multiply is followed by an xor with the value shifted right by 47, so high bits feed
     * back into low bits.
     */
    public static long hash16(long u, long v, long mul) {
        long a = (u ^ v) * mul;
        long b = ((a ^ (a >>> 47)) ^ v) * mul;
        return (b ^ (b >>> 47)) * mul;
    }
    // 64-bit hash of the whole array, built from CityHash-style mixing steps
    public static long cityHash64(byte[] data) {
        int length = data.length;
        if (length < 0 || length > data.length) {
            throw new IndexOutOfBoundsException(new StringBuilder(67).append("Out of bound index with offput: 0 and length: ").append(length).toString());
        } else if (length <= 32) {
            if (length <= 16) {
                // For 8 to 16 bytes, the first and last 8-byte words are used; they overlap when
                // the length is under 16.
                if (length >= 8) {
                    long mul = (length << 1) + -7286425919675154353L;
                    long first = readLong64LE(data, 0) + -7286425919675154353L;
                    long last = readLong64LE(data, length + 0 - 8);
                    return hash16(Long.rotateRight(last, 37) * mul + first, (Long.rotateRight(first, 25) + last) * mul, mul);
                } else if (length >= 4) {
                    return hash16(length + ((readInt32LE(data, 0) & 0xffffffffL) << 3),
                            readInt32LE(data, length + 0 - 4) & 0xffffffffL, (length << 1) + -7286425919675154353L);
                } else if (length > 0) {
                    // For 1 to 3 bytes, the first, middle (length >> 1) and last bytes are mixed;
                    // length 2 uses bytes 0, 1 and 1.
                    long mixed = ((data[0] & 0xff) + ((data[(length >> 1) + 0] & 0xff) << 8)) * -7286425919675154353L
                            ^ (length + ((data[length - 1 + 0] & 0xff) << 2)) * -4348849565147123417L;
                    return (mixed ^ mixed >>> 47) * -7286425919675154353L;
                } else {
                    return -7286425919675154353L;
                }
            } else {
                // For 17 to 32 bytes, the words at offsets 0, 8, length-16 and length-8 are used.
                long mul = (length << 1) + -7286425919675154353L;
                long a = readLong64LE(data, 0) * -5435081209227447693L;
                long b = readLong64LE(data, 8);
                int end = length + 0;
                long c = readLong64LE(data, end - 8) * mul;
                long d = readLong64LE(data, end - 16) * -7286425919675154353L;
                long rotated = Long.rotateRight(a + b, 43);
                return hash16(Long.rotateRight(c, 30) + rotated + d,
                        Long.rotateRight(b + -7286425919675154353L, 18) + a + c, mul);
            }
        } else if (length <= 64) {
            // For 33 to 64 bytes, the 17-32 computation runs first. The words at 16, 24, length-32
            // and length-24 are then mixed in, using its intermediate values y and z.
            long mul = (length << 1) + -7286425919675154353L;
            long a = readLong64LE(data, 0) * -7286425919675154353L;
            long b = readLong64LE(data, 8);
            int end = length + 0;
            long c = readLong64LE(data, end - 8) * mul;
            long d = readLong64LE(data, end - 16) * -7286425919675154353L;
            long rotated = Long.rotateRight(a + b, 43);
            long y = Long.rotateRight(c, 30) + rotated + d;
            long z = hash16(y, Long.rotateRight(-7286425919675154353L + b, 18) + a + c, mul);
            long e = readLong64LE(data, 16) * mul;
            long f = readLong64LE(data, 24);
            long g = (readLong64LE(data, end - 32) + y) * mul;
            long h = (readLong64LE(data, end - 24) + z) * mul;
            long rotatedTail = Long.rotateRight(e + f, 43);
            return hash16(h + (Long.rotateRight(g, 30) + rotatedTail), Long.rotateRight(f + a, 18) + e + g, mul);
        } else {
            long x = 2480279821605975764L;
            long y = 1390051526045402406L;
            long[] v = new long[2];
            long[] w = new long[2];
            long z = readLong64LE(data, 0) + 95310865018149119L;
            // Decrementing first makes end the largest multiple of 64 below the original length,
            // and lastBlock equal to the original length minus 64. For 100 bytes: length 99, end
            // 64, tailLength 35, lastBlock 36. One pass covers bytes 0-63, and the final step
            // rereads bytes 36-99.
            length--;
            int end = (length / 64 << 6) + 0;
            int tailLength = length & 0x3f;
            int lastBlock = end + tailLength - 63;
            int pos = 0;
            // Mix 64-byte blocks, then the final 64 bytes of the array
            while (true) {
                long sum = z + x + v[0];
                long rotatedSum = Long.rotateRight(readLong64LE(data, pos + 8) + sum, 37) * -5435081209227447693L;
                long xv = x + v[1];
                long rotatedXv = Long.rotateRight(readLong64LE(data, pos + 48) + xv, 42) * -5435081209227447693L;
                long mixedY = rotatedSum ^ w[1];
                long vFirst = v[0];
                x = readLong64LE(data, pos + 40) + vFirst + rotatedXv;
                z = Long.rotateRight(y + w[0], 33) * -5435081209227447693L;
                // These calls overwrite v and w, so they must follow the lines above, which read
                // the previous pass's values.
                weakHashLen32WithSeeds(data, pos, v[1] * -5435081209227447693L, mixedY + w[0], v);
                weakHashLen32WithSeeds(data, pos + 32, z + w[1], readLong64LE(data, pos + 16) + x, w);
                pos += 64;
                if (pos == end) {
                    // In the final step, the multiplier takes the low byte of the last mixedY, and
                    // the tail length is folded into w[0] and v[0]. The last 64 bytes then get one
                    // more round, using mul in place of the constant.
                    long mul = -5435081209227447693L + ((0xffL & mixedY) << 1);
                    long wSum = w[0] += (long) tailLength;
                    long vSum = v[0] += wSum;
                    w[0] += vSum;
                    long lastSum = z + x + v[0];
                    long lastRotatedSum = Long.rotateRight(readLong64LE(data, lastBlock + 8) + lastSum, 37) * mul;
                    long lastXv = x + v[1];
                    long lastRotatedXv = Long.rotateRight(readLong64LE(data, lastBlock + 48) + lastXv, 42) * mul;
                    long lastY = lastRotatedSum ^ w[1] * 9L;
                    long vScaled = v[0] * 9L;
                    long lastX = readLong64LE(data, lastBlock + 40) + vScaled + lastRotatedXv;
                    long lastZ = Long.rotateRight(mixedY + w[0], 33) * mul;
                    weakHashLen32WithSeeds(data, lastBlock, v[1] * mul, lastY + w[0], v);
                    weakHashLen32WithSeeds(data, lastBlock + 32, w[1] + lastZ, readLong64LE(data, lastBlock + 16) + lastX, w);
                    return hash16((lastX ^ lastX >>> 47) * -4348849565147123417L + hash16(v[0], w[0], mul) + lastY,
                            hash16(v[1], w[1], mul) + lastZ, mul);
                }
                // mixedY becomes y only when another block follows; the final step uses mixedY
                // directly.
                y = mixedY;
            }
        }
    }
    public static long readLong64LE(byte[] data, int offset) {
        // Fewer than 8 bytes from offset makes wrap throw IndexOutOfBoundsException.
        ByteBuffer wrap = ByteBuffer.wrap(data, offset, 8);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        return wrap.getLong();
    }
    public static int decodeZigZag32(int value) {
        return (value >>> 1) ^ (-(value & 1));
    }
    @Override
    public void onTracksEnded() {
    }
    @Override
    public TrackSink openTrack(int id, int type) {
        return new DiscardingTrackSink();
    }
    /**
     * Reads the four little-endian words from offset to offset+31 and mixes them with both seeds.
     * The pair is stored in out[0] and out[1], replacing their contents, so out needs at least two
     * slots.
     */
    public static void weakHashLen32WithSeeds(byte[] data, int offset, long seedA, long seedB, long[] out) {
        long w = readLong64LE(data, offset);
        long x = readLong64LE(data, offset + 8);
        long y = readLong64LE(data, offset + 16);
        long z = readLong64LE(data, offset + 24);
        long a = seedA + w;
        long rotateRight = Long.rotateRight(seedB + a + z, 21);
        long sum = x + a + y;
        long b = Long.rotateRight(sum, 44) + rotateRight;
        out[0] = sum + z;
        out[1] = b + a;
    }
}
