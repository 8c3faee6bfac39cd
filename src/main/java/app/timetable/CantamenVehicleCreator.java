/*
 * Parcel creator for CantamenVehicle that rebuilds each instance through its parcel constructor
 * and allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class CantamenVehicleCreator implements Parcelable.Creator<CantamenVehicle>
{
    @Override
    public final CantamenVehicle[] newArray(final int size)
    {
        return new CantamenVehicle[size];
    }

    @Override
    public final CantamenVehicle createFromParcel(final Parcel parcel)
    {
        return new CantamenVehicle(parcel);
    }
}
