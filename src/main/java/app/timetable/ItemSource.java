/*
 * Identifies a list item's provider by name. It compares, hashes and parcels by that single
 * string, which may be null.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Where a list item came from: the name of the provider that sent it.
 */
public class ItemSource implements Parcelable {

    private final String name;

    public ItemSource(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // Objects.equals lets two sources with null names count as equal.
        return other instanceof ItemSource && Objects.equals(name, ((ItemSource) other).name);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which stays consistent with equals.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is the only parcelled value, and createFromParcel reads it back with
        // readString.
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ItemSource> CREATOR = new Parcelable.Creator<ItemSource>() {
        @Override
        public ItemSource createFromParcel(Parcel parcel) {
            return new ItemSource(parcel.readString());
        }

        @Override
        public ItemSource[] newArray(int size) {
            return new ItemSource[size];
        }
    };
}
