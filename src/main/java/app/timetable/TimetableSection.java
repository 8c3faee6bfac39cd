/*
 * Wraps a provider key and parcels it by hand as a single string.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trip source of a search, named by its provider key.
 */
public class TimetableSection implements Parcelable {

    private final String provider;

    public TimetableSection(String provider) {
        this.provider = provider;
    }

    public final String getProvider() {
        return provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The provider string is the whole parcel; createFromParcel reads it back from the same
        // position, and a null provider survives the round trip because Parcel writes and reads
        // null strings.
        dest.writeString(provider);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TimetableSection> CREATOR = new Parcelable.Creator<TimetableSection>() {
        @Override
        public TimetableSection createFromParcel(Parcel parcel) {
            return new TimetableSection(parcel.readString());
        }

        @Override
        public TimetableSection[] newArray(int size) {
            return new TimetableSection[size];
        }
    };
}
