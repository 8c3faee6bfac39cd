/*
 * Parcel creator for Station that rebuilds instances through its parcel constructor and allocates
 * typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class StationCreator implements Parcelable.Creator<Station>
{
    @Override
    public final Station[] newArray(final int size)
    {
        return new Station[size];
    }

    @Override
    public final Station createFromParcel(final Parcel parcel)
    {
        return new Station(parcel);
    }
}
