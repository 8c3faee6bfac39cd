package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;

import de.allavan.uptrade.android.core.EosApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list kept on the device as JSON (shared preferences "stores"), newest first.
 */
abstract class JsonListStore<T> {

    private final String key;
    private final Type listType;
    protected final List<T> entries = new ArrayList<>();

    JsonListStore(String key, Type listType) {
        this.key = key;
        this.listType = listType;
    }

    private static SharedPreferences preferences() {
        return EosApplication.getInstance().getSharedPreferences("stores", Context.MODE_PRIVATE);
    }

    /**
     * Reads the list again from the device.
     */
    public final synchronized void refresh() {
        entries.clear();
        String json = preferences().getString(key, null);
        if (json != null) {
            List<T> stored = JsonConverter.getConverter().fromJson(json, listType);
            for (T entry : stored) {
                if (isUsable(entry)) {
                    entries.add(entry);
                }
            }
        }
    }

    protected final synchronized void save() {
        preferences().edit().putString(key, JsonConverter.getConverter().toJson(entries, listType)).apply();
    }

    /**
     * False for entries that could not be read back (for example of an unknown kind).
     */
    protected abstract boolean isUsable(T entry);

    protected abstract long timeOf(T entry);

    protected abstract boolean isKept(T entry);

    /**
     * Removes the entries last used before the time, except kept ones (favourites).
     */
    public final synchronized void removeOlderThan(long time) {
        for (Iterator<T> it = entries.iterator(); it.hasNext(); ) {
            T entry = it.next();
            if (!isKept(entry) && timeOf(entry) < time) {
                it.remove();
            }
        }
        save();
    }

    public final synchronized void remove(T entry) {
        entries.remove(entry);
        save();
    }
}
