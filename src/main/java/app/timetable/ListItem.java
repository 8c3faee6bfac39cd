/*
 * An abstract result-list entry that knows which source it came from; it parcels only that source
 * and bases equality on class and source, while subclasses supply the vehicle, title, icon and two
 * flags.
 */
package app.timetable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * An entry of a result list with its title and icon, and the source it came from.
 */
public abstract class ListItem implements Parcelable {

    private final ItemSource source;

    public ListItem(ItemSource source) {
        this.source = source;
    }

    /**
     * Reads exactly what writeToParcel writes, so a subclass that adds fields must write them
     * after the source and read them after this constructor.
     */
    public ListItem(Parcel parcel) {
        source = parcel.readParcelable(ItemSource.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(source, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract Vehicle getVehicle();

    public abstract String getTitle(int size, Resources resources);

    public abstract Drawable getIcon(int size, boolean realtime);

    public abstract boolean isTrue();

    public abstract boolean isFalse();

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (other == null || other.getClass() != getClass())
            return false;
        // Two items of the same class with equal sources are equal whatever their titles, and two
        // null sources count as equal.
        return Objects.equals(source, ((ListItem) other).source);
    }

    @Override
    public int hashCode() {
        // Uses only the source, so it stays consistent with equals.
        return source == null ? 0 : source.hashCode();
    }
}
