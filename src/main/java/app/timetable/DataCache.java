package app.timetable;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept while a screen lives (rendered drawables, found stations), by key. One shared cache
 * serves screens without their own.
 */
public class DataCache<T> {

    private static final DataCache<Object> SHARED = new DataCache<>();

    private final Map<Object, T> entries = new HashMap<>();

    public static DataCache<Object> getInstance() {
        return SHARED;
    }

    public final synchronized T get(Object key) {
        return entries.get(key);
    }

    public final synchronized void put(Object key, T value) {
        entries.put(key, value);
    }

    /**
     * Drops every entry.
     */
    public final synchronized void flush() {
        entries.clear();
    }
}
