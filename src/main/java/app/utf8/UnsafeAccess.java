/*
 * Wraps sun.misc.Unsafe, taken by reflection when the class loads, for writing bytes to raw
 * addresses and reading a Buffer's address field, while the byte[] overloads index plain arrays
 * with a long cast to int.
 */
package app.utf8;

import java.lang.reflect.Field;
import java.nio.Buffer;

/**
 * Raw memory access for direct buffers, and index access for arrays.
 */
public final class UnsafeAccess {
    /**
     * Must stay above addressOffset: static fields are initialised in textual order, and
     * addressOffset's initialiser calls this instance.
     */
    public static final MemoryAccess unsafe = new MemoryAccess();
    /** Where a Buffer keeps the address of its memory. */
    public static final long addressOffset = unsafe.fieldOffset(Buffer.class, "address");

    /** sun.misc.Unsafe's calls in the order the encoder makes them. */
    public static final class MemoryAccess {
        public final sun.misc.Unsafe theUnsafe;

        /**
         * theUnsafe is a static field, hence field.get(null); a failure here surfaces as an error
         * while the class is loading.
         */
        MemoryAccess() {
            try {
                Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                theUnsafe = (sun.misc.Unsafe) field.get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        long fieldOffset(Class<?> type, String name) {
            try {
                return theUnsafe.objectFieldOffset(type.getDeclaredField(name));
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Takes the offset before the target, the reverse of Unsafe.getLong's own argument order.
         */
        public long getLong(long offset, Object target) {
            return theUnsafe.getLong(target, offset);
        }
    }

    public static byte getByte(long index, byte[] bytes) {
        return bytes[(int) index];
    }

    public static void putByte(long address, byte value) {
        unsafe.theUnsafe.putByte(address, value);
    }

    public static void putByte(byte[] bytes, long index, byte value) {
        // The cast keeps Java's array bounds checks, unlike putByte(long, byte), which writes to
        // an absolute address with none.
        bytes[(int) index] = value;
    }
}
