/*
 * Static equality helper: a == b covers two nulls, and equals is called only on a non-null a.
 */
package app.util;

/** Object helpers used by {@link Pair}. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** Null-safe equality: two nulls are equal, a null never equals a non-null. */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
