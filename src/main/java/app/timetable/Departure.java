package app.timetable;

/**
 * One departure of a station monitor: the stop event, the journey and whether it is cancelled. The
 * monitored station is set on it after the answer arrives.
 */
public class Departure {

    private StopEvent stopEvent;
    private Journey journey;
    private boolean cancelled;
    private MapLocation station;

    public final StopEvent getStopEvent() {
        return stopEvent;
    }

    public final Journey getJourney() {
        return journey;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final MapLocation getStation() {
        return station;
    }

    public final void setStation(MapLocation station) {
        this.station = station;
    }
}
