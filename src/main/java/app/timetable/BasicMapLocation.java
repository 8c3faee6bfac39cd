/*
 * A stop location that adds a list of station maps to the MapLocation fields. writeToParcel writes
 * the MapLocation fields first and the station maps last, and the parcel constructor reads them in
 * the same order, so both sides must change together.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop (point type 0) with the plans of its stations.
 */
public class BasicMapLocation extends MapLocation {

    private List<StationMap> stationMaps;

    public BasicMapLocation(String id, String name, String region, Stop geoPosition, List<StationMap> stationMaps) {
        super(TYPE_STOP, id, name, region, geoPosition);
        this.stationMaps = stationMaps;
    }

    /**
     * A place known only by the typed name, to be verified by the server.
     */
    public BasicMapLocation(String name) {
        // Every field but the name is null, so the stop has no id, region, position or station
        // maps yet.
        this(null, name, null, null, null);
    }

    public BasicMapLocation(Parcel parcel) {
        super(parcel);
        stationMaps = parcel.createTypedArrayList(StationMap.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(stationMaps);
    }

    public final List<StationMap> getStations() {
        // A missing list yields a fresh empty list that is not stored, so anything added to it is
        // lost.
        return stationMaps == null ? new ArrayList<StationMap>() : stationMaps;
    }

    public final void setStations(List<StationMap> stationMaps) {
        this.stationMaps = stationMaps;
    }

    public static final Parcelable.Creator<BasicMapLocation> CREATOR = new Parcelable.Creator<BasicMapLocation>() {
        @Override
        public BasicMapLocation createFromParcel(Parcel parcel) {
            return new BasicMapLocation(parcel);
        }

        @Override
        public BasicMapLocation[] newArray(int size) {
            return new BasicMapLocation[size];
        }
    };
}
