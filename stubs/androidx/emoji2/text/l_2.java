/*
 * Stand-in for an emoji2 internal whose real name the code does not tell: only the type that
 * LessonLoadTask's mode 1 casts its target to, and the one method it calls.
 */
package androidx.emoji2.text;

public final class l_2 {

    /** Work that runs later on the target's own thread. */
    public interface b_2 {
        void c();
    }
}
