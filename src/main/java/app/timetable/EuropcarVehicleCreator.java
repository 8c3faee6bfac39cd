/*
 * Parcel creator for EuropcarVehicle that rebuilds instances through its parcel constructor and
 * allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class EuropcarVehicleCreator implements Parcelable.Creator<EuropcarVehicle>
{
    @Override
    public final EuropcarVehicle createFromParcel(final Parcel parcel)
    {
        return new EuropcarVehicle(parcel);
    }

    @Override
    public final EuropcarVehicle[] newArray(final int size)
    {
        return new EuropcarVehicle[size];
    }
}
