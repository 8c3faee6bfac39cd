package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The departure monitor's question and answer in one object: the request sends station, time,
 * adjustments and filter; the server sends it back with its departures, or with candidates when
 * the station was ambiguous.
 */
public class StationMonitor implements Parcelable {

    private static final MapLocation NO_STATION = new BasicMapLocation(null, null, null, null, null);

    private MapLocation station;
    private RequestTime time = new RequestTime();
    private AdjustmentValues adjustments = new AdjustmentValues();
    private StationFilter filter;
    private List<Departure> departures;
    private List<MapLocation> candidates;

    /**
     * Never null; without a station an invalid placeholder.
     */
    public final MapLocation getStation() {
        return station == null ? NO_STATION : station;
    }

    public final void setStation(MapLocation station) {
        this.station = station;
    }

    public final RequestTime getTime() {
        return time;
    }

    public final void setTime(RequestTime time) {
        this.time = time;
    }

    public final AdjustmentValues getAdjustments() {
        return adjustments;
    }

    public final void setAdjustments(AdjustmentValues adjustments) {
        this.adjustments = adjustments;
    }

    public final StationFilter getFilter() {
        return filter;
    }

    public final void setFilter(StationFilter filter) {
        this.filter = filter;
    }

    /**
     * Null until an answer with departures arrived.
     */
    public final List<Departure> getDepartures() {
        return departures;
    }

    public final List<MapLocation> getCandidates() {
        return candidates;
    }

    /**
     * A monitor can be asked for once it has a station the server can resolve.
     */
    public final boolean isValid() {
        return getStation().isValid();
    }

    /**
     * Drops the last answer before the monitor is sent again.
     */
    public final void prepare() {
        departures = null;
        candidates = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StationMonitor> CREATOR = new JsonCreator<>(StationMonitor.class);
}
