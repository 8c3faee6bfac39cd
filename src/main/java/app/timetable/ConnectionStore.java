/*
 * Keeps the trip-search history as a JSON-stored list of Connection entries named "connections",
 * newest first. The single instance refreshes from storage on first access, and every change is
 * followed by save(). Entries without a query count as unusable, favourites count as kept, and
 * timeOf supplies each entry's creation time to the base store.
 */
package app.timetable;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip searches made, newest first, and the favourite ones.
 */
public class ConnectionStore extends JsonListStore<Connection> {

    private static ConnectionStore instance;

    private ConnectionStore() {
        super("connections", new TypeToken<List<Connection>>() { }.getType());
    }

    public static synchronized ConnectionStore getInstance() {
        if (instance == null) {
            instance = new ConnectionStore();
            // Refreshed once on creation, inside the lock, before any caller gets the instance.
            instance.refresh();
        }
        return instance;
    }

    public final synchronized List<Connection> getHistory() {
        // Returns a copy, so callers can iterate while the store changes.
        return new ArrayList<>(entries);
    }

    /**
     * Puts the timetable's query first, as a new entry.
     */
    public final synchronized void add(Timetable timetable) {
        entries.add(0, new Connection(timetable));
        save();
    }

    public final synchronized void saveFavorite(Connection connection, boolean favorite) {
        connection.setFavorite(favorite);
        save();
    }

    @Override
    protected final boolean isUsable(Connection entry) {
        return entry != null && entry.getQuery() != null;
    }

    @Override
    protected final long timeOf(Connection entry) {
        return entry.getTime();
    }

    @Override
    protected final boolean isKept(Connection entry) {
        return entry.isFavorite();
    }
}
