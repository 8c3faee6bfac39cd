package app.timetable;

/**
 * Something with a position on the map.
 */
public interface GeoPoint {

    Stop getCoordinates();
}
