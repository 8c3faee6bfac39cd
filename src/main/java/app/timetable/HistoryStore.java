package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations the departure monitor showed, newest first.
 */
public class HistoryStore extends PointStore {

    /** How many entries purge keeps besides favourites. */
    static final int MAX_ENTRIES = 50;

    private static HistoryStore instance;

    private HistoryStore() {
        super("history");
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
        List<Point> result = getPoints(filter, null);
        return max > 0 && result.size() > max ? new ArrayList<>(result.subList(0, max)) : result;
    }

    /**
     * Puts the entry first, replacing an entry of the same location; with keepFavorite the
     * replaced entry's favourite mark carries over.
     */
    public final synchronized void add(Point entry, boolean keepFavorite) {
        int index = indexOf(entry.getLocation());
        if (index >= 0) {
            Point stored = entries.remove(index);
            if (keepFavorite && stored.isFavorite()) {
                entry.setFavorite(true);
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
}
