/*
 * A street address location, built with TYPE_ADDRESS and a null id. It is rebuilt from a parcel by
 * MapLocation alone, since it adds no fields.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A street address (point type 3); the server gives it no id.
 */
public class Address extends MapLocation {

    public Address(String name, String region, Stop geoPosition) {
        super(TYPE_ADDRESS, null, name, region, geoPosition);
    }

    public Address(Parcel parcel) {
        super(parcel);
    }

    /**
     * Android uses this to unparcel this exact subclass.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel parcel) {
            return new Address(parcel);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
