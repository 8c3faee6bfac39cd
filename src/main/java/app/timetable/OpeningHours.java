package app.timetable;

/**
 * The opening hours of a rental station, as the server sends them with the station.
 */
public class OpeningHours {

    /** For stations sent without opening hours. */
    public static final OpeningHours EMPTY = new OpeningHours();
}
