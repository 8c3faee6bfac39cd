package app.timetable;

/**
 * Null-safe comparison.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
