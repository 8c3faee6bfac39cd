/*
 * A MapLocation fixed to TYPE_STATION. The parcel constructor hands reading to the superclass, so
 * the station's fields come back in the order the superclass writes them.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A station (point type 1).
 */
public class StationLocation extends MapLocation {

    public StationLocation(String id, String name, String region, Stop geoPosition) {
        super(TYPE_STATION, id, name, region, geoPosition);
    }

    public StationLocation(Parcel parcel) {
        super(parcel);
    }

    /**
     * Android looks up the CREATOR of the parcelled object's own class, so this one makes a
     * parcelled station come back as a StationLocation.
     */
    public static final Parcelable.Creator<StationLocation> CREATOR = new Parcelable.Creator<StationLocation>() {
        @Override
        public StationLocation createFromParcel(Parcel parcel) {
            return new StationLocation(parcel);
        }

        @Override
        public StationLocation[] newArray(int size) {
            return new StationLocation[size];
        }
    };
}
