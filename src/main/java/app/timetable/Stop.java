/*
 * An immutable latitude and longitude pair. It compares by exact double values and travels in
 * parcels as two doubles, latitude first.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic position (WGS84 degrees), the server's "geoPosition".
 */
public class Stop implements Parcelable {

    private double latitude;
    private double longitude;

    public Stop(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Stop))
            return false;
        Stop rhs = (Stop) other;
        // Compares with ==, so both coordinates must match exactly; no tolerance for rounding is
        // applied.
        return latitude == rhs.latitude && longitude == rhs.longitude;
    }

    @Override
    public int hashCode() {
        // Combines the bit patterns of both coordinates, latitude multiplied by 31. The 64-bit
        // result is then folded into an int by xoring its high and low halves.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first double read is the latitude,
            // matching the write order.
            return new Stop(parcel.readDouble(), parcel.readDouble());
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
