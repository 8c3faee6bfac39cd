/*
 * A map location of the hub type that carries id, name, region and position. It is rebuilt from a
 * parcel through MapLocation's parcel constructor.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hub of several stations (point type 5).
 */
public class Hub extends MapLocation {

    public Hub(String id, String name, String region, Stop geoPosition) {
        super(TYPE_HUB, id, name, region, geoPosition);
    }

    /**
     * Reads the fields in the order the MapLocation parcel constructor defines.
     */
    public Hub(Parcel parcel) {
        super(parcel);
    }

    /**
     * This is needed so hubs in a Bundle come back as Hub rather than MapLocation.
     */
    public static final Parcelable.Creator<Hub> CREATOR = new Parcelable.Creator<Hub>() {
        @Override
        public Hub createFromParcel(Parcel parcel) {
            return new Hub(parcel);
        }

        @Override
        public Hub[] newArray(int size) {
            return new Hub[size];
        }
    };
}
