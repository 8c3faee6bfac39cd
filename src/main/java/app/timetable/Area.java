package app.timetable;

/**
 * The part of a station where a vehicle stops, e.g. platform "2".
 */
public class Area {

    private String name;
}
