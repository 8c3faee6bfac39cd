package app.timetable;

import java.util.List;

/**
 * A search for the points around a position: the request sends position and radius (metres); the
 * answer brings the points within it, nearest first.
 */
public class SurroundingPoints {

    private double latitude;
    private double longitude;
    private int radius;
    private List<MapLocation> points;

    public SurroundingPoints(double latitude, double longitude, int radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /**
     * Null until an answer arrived.
     */
    public final List<MapLocation> getPoints() {
        return points;
    }
}
