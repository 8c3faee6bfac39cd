/*
 * Parcel creator for TripResult that rebuilds instances through its parcel constructor and
 * allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class TripResultCreator implements Parcelable.Creator<TripResult>
{
    @Override
    public final TripResult[] newArray(final int size)
    {
        return new TripResult[size];
    }

    @Override
    public final TripResult createFromParcel(final Parcel parcel)
    {
        return new TripResult(parcel);
    }
}
