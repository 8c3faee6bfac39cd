/*
 * Parcel creator for StationTransport that rebuilds instances through its parcel constructor and
 * allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class StationTransportCreator implements Parcelable.Creator<StationTransport>
{
    @Override
    public final StationTransport[] newArray(final int size)
    {
        return new StationTransport[size];
    }

    @Override
    public final StationTransport createFromParcel(final Parcel parcel)
    {
        return new StationTransport(parcel);
    }
}
