package app.timetable;

/**
 * An entry of a point history: the location, whether it is a favourite and when it was last used.
 */
public class Point {

    private MapLocation location;
    private boolean favorite;
    private long time;

    public Point(MapLocation location) {
        this.location = location;
        this.time = System.currentTimeMillis();
    }

    public final MapLocation getLocation() {
        return location;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final boolean isAddress() {
        return location != null && location.getType() == MapLocation.TYPE_ADDRESS;
    }

    public final long getTime() {
        return time;
    }

    final void touch() {
        time = System.currentTimeMillis();
    }
}
