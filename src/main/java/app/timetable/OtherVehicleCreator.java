/*
 * Parcel creator for OtherVehicle that rebuilds instances through its parcel constructor and
 * allocates typed arrays of that type.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class OtherVehicleCreator implements Parcelable.Creator<OtherVehicle>
{
    @Override
    public final OtherVehicle[] newArray(final int size)
    {
        return new OtherVehicle[size];
    }

    @Override
    public final OtherVehicle createFromParcel(final Parcel parcel)
    {
        return new OtherVehicle(parcel);
    }
}
