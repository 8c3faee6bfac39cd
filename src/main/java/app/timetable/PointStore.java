package app.timetable;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The points used in trip searches, newest first, and the favourite ones; HistoryStore keeps the
 * monitor's stations the same way under its own key.
 */
public class PointStore extends JsonListStore<Point> {

    private static PointStore instance;

    PointStore(String key) {
        super(key, new TypeToken<List<Point>>() { }.getType());
    }

    /**
     * The instance exists before its list is read, so that reading (which may look up kept stops)
     * sees it with an empty list.
     */
    public static synchronized PointStore getInstance() {
        if (instance == null) {
            instance = new PointStore("points");
            instance.refresh();
        }
        return instance;
    }

    public final synchronized List<Point> getAll() {
        return new ArrayList<>(entries);
    }

    /**
     * Points whose name starts with filter (null for all) and, unless type is null, of that
     * location type.
     */
    public final synchronized List<Point> getPoints(String filter, Integer type) {
        List<Point> points = new ArrayList<>();
        for (Point point : entries) {
            MapLocation location = point.getLocation();
            if ((type == null || location.getType() == type)
                    && (filter == null || location.getName().toLowerCase().startsWith(filter.toLowerCase()))) {
                points.add(point);
            }
        }
        return points;
    }

    /**
     * The position of the stored entry of the location, -1 if there is none.
     */
    protected final int indexOf(MapLocation location) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getLocation().equals(location)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the location first; a location already stored keeps its favourite mark.
     */
    public final synchronized void add(MapLocation location) {
        int index = indexOf(location);
        Point point;
        if (index < 0) {
            point = new Point(location);
        } else {
            point = entries.remove(index);
            point.touch();
        }
        entries.add(0, point);
        save();
    }

    /**
     * Stores the point's favourite mark.
     */
    public final synchronized void saveFavorite(Point point) {
        if (!entries.contains(point)) {
            entries.add(0, point);
        }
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
