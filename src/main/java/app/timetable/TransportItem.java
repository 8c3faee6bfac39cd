/*
 * Abstract list item that carries an optional Vehicle and draws its icon from a cached bitmap
 * keyed by a label the subclass supplies. The title is a fixed string resource whatever size is
 * asked for, and isTrue and isFalse always answer true and false. The vehicle falls back to
 * Vehicle.NULL_VEHICLE, takes part in equals and hash, and is parcelled after the ListItem fields.
 */
package app.timetable;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.Objects;

public abstract class TransportItem extends ListItem
{
    private Vehicle vehicle;

    @Override
    public final Vehicle getVehicle()
    {
        return this.vehicle == null ? Vehicle.NULL_VEHICLE : this.vehicle;
    }

    /**
     * The returned label is the key into ResourceCache, and it may differ between realtime and
     * scheduled display.
     */
    protected abstract String getLabel(boolean realtime);

    @Override
    public final String getTitle(final int size, final Resources resources)
    {
        return resources.getString(R.string.PersonalTimetable_graphicoverview_title_switchh);
    }

    @Override
    public final Drawable getIcon(final int size, final boolean realtime)
    {
        // Wraps the cached bitmap in a new BitmapDrawable on every call.
        return new BitmapDrawable(ResourceCache.getInstance().getBitmap(getLabel(realtime)));
    }

    @Override
    public final boolean isTrue()
    {
        return true;
    }

    @Override
    public final boolean isFalse()
    {
        return false;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == this)
            return true;
        if (!super.equals(other))
            return false;
        final TransportItem rhs = (TransportItem) other;
        // Compares the raw fields, so two items without a vehicle match here.
        if (!Objects.equals(this.vehicle, rhs.vehicle))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.vehicle == null ? 0 : this.vehicle.hashCode());
        return result;
    }

    public TransportItem()
    {
        // Delegates to the byte constructor, which hands a null ItemSource to ListItem.
        this((byte) 0);
    }

    public TransportItem(final byte ignored)
    {
        super((ItemSource) null);
    }

    public TransportItem(final Parcel parcel)
    {
        super(parcel);
        // Mirrors writeToParcel: the base fields first, then the vehicle.
        this.vehicle = parcel.readParcelable(Vehicle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vehicle, flags);
    }
}
