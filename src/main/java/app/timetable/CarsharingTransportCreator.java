/*
 * Parcel creator for CarsharingTransport that builds each instance through its parcel constructor
 * and allocates typed arrays for bulk reads.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class CarsharingTransportCreator implements Parcelable.Creator<CarsharingTransport>
{
    @Override
    public final CarsharingTransport[] newArray(final int size)
    {
        return new CarsharingTransport[size];
    }

    @Override
    public final CarsharingTransport createFromParcel(final Parcel parcel)
    {
        return new CarsharingTransport(parcel);
    }
}
