package app.timetable;

/**
 * A stop with real-time data: the expected time and the area (platform) where the vehicle stops.
 */
public class TravelInfoWithArea extends TravelInfo {

    private final Area area;
    private final DateTime expectedDatetime;

    public TravelInfoWithArea(MapLocation point, Area area, DateTime scheduledDatetime, DateTime expectedDatetime) {
        super(point, scheduledDatetime);
        this.area = area;
        this.expectedDatetime = expectedDatetime;
    }
}
