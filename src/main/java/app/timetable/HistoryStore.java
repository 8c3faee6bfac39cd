package app.timetable;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations the departure monitor showed, newest first.
 */
public class HistoryStore extends JsonListStore<Point> {

    /** How many entries purge keeps besides favourites. */
    static final int MAX_ENTRIES = 50;

    private static HistoryStore instance;

    private HistoryStore() {
        super("history", new TypeToken<List<Point>>() { }.getType());
    }

    public static synchronized HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
            instance.refresh();
        }
        return instance;
    }

    /**
     * Entries whose name starts with filter (null for all), at most max of them (0 for all).
     */
    public final synchronized List<Point> getEntries(String filter, int max) {
        List<Point> result = new ArrayList<>();
        for (Point entry : entries) {
            if (max > 0 && result.size() >= max) {
                break;
            }
            if (filter == null || entry.getLocation().getName().toLowerCase().startsWith(filter.toLowerCase())) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Puts the entry first, replacing an entry of the same location; with keepFavorite the
     * replaced entry's favourite mark carries over.
     */
    public final synchronized void add(Point entry, boolean keepFavorite) {
        for (int i = 0; i < entries.size(); i++) {
            Point stored = entries.get(i);
            if (stored.getLocation().equals(entry.getLocation())) {
                if (keepFavorite && stored.isFavorite()) {
                    entry.setFavorite(true);
                }
                entries.remove(i);
                break;
            }
        }
        entries.add(0, entry);
        save();
    }

    /**
     * Keeps favourites and the MAX_ENTRIES newest other entries.
     */
    public final synchronized void purge() {
        int others = 0;
        List<Point> kept = new ArrayList<>();
        for (Point entry : entries) {
            if (entry.isFavorite() || others++ < MAX_ENTRIES) {
                kept.add(entry);
            }
        }
        entries.clear();
        entries.addAll(kept);
        save();
    }

    @Override
    protected final boolean isUsable(Point entry) {
        return entry != null && entry.getLocation() != null;
    }

    @Override
    protected final long timeOf(Point entry) {
        return entry.getTime();
    }

    @Override
    protected final boolean isKept(Point entry) {
        return entry.isFavorite();
    }
}
