/*
 * Wraps a java.util.Date so it can cross a Parcel as epoch milliseconds. Equality and hashing
 * follow the wrapped date's instant.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A point of time as the server writes it (see DateAdapter).
 */
public class DateTime implements Parcelable {

    private final Date date;

    public DateTime(Date date) {
        this.date = date;
    }

    public DateTime(long millis) {
        this(new Date(millis));
    }

    public final Date getDate() {
        return date;
    }

    public final long getMillis() {
        return date.getTime();
    }

    @Override
    public boolean equals(Object other) {
        // Two instances built from the same milliseconds are equal. A null date here would throw
        // rather than compare.
        return other instanceof DateTime && ((DateTime) other).date.equals(date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the millisecond count is written. CREATOR reads it back through the long
        // constructor, so both sides must stay a single long.
        dest.writeLong(date.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DateTime> CREATOR = new Parcelable.Creator<DateTime>() {
        @Override
        public DateTime createFromParcel(Parcel parcel) {
            return new DateTime(parcel.readLong());
        }

        @Override
        public DateTime[] newArray(int size) {
            return new DateTime[size];
        }
    };
}
