/*
 * Parcel creator for UnknownTransport that rebuilds instances through its parcel constructor and
 * allocates typed arrays of that type.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class UnknownTransportCreator implements Parcelable.Creator<UnknownTransport>
{
    @Override
    public final UnknownTransport[] newArray(final int size)
    {
        return new UnknownTransport[size];
    }

    @Override
    public final UnknownTransport createFromParcel(final Parcel parcel)
    {
        return new UnknownTransport(parcel);
    }
}
