/*
 * A point of interest whose type is always TYPE_POI, either built from its fields or restored from
 * a parcel.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of interest (point type 2).
 */
public class POI extends MapLocation {

    public POI(String id, String name, String region, Stop geoPosition) {
        super(TYPE_POI, id, name, region, geoPosition);
    }

    public POI(Parcel parcel) {
        super(parcel);
    }

    /**
     * Restores a POI through the MapLocation parcel constructor, which reads the fields in the
     * order they were written.
     */
    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel parcel) {
            return new POI(parcel);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
}
