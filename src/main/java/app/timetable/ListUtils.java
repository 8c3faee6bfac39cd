package app.timetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists made from arrays and copies of lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * An unmodifiable list of the elements.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    /**
     * A modifiable copy; null gives an empty list.
     */
    public static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }
}
