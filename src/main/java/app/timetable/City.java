/*
 * A city location, built with TYPE_CITY and no id. It is rebuilt from a parcel entirely by
 * MapLocation, since it adds no fields of its own.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city (point type 4); the server gives it no id.
 */
public class City extends MapLocation {

    public City(String name, String region, Stop geoPosition) {
        super(TYPE_CITY, null, name, region, geoPosition);
    }

    public City(Parcel parcel) {
        super(parcel);
    }

    /**
     * Android uses this to unparcel this exact subclass.
     */
    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel parcel) {
            return new City(parcel);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
