/*
 * Parcel creator for CarsharingVehicle that rebuilds instances through its parcel constructor and
 * allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class CarsharingVehicleCreator implements Parcelable.Creator<CarsharingVehicle>
{
    @Override
    public final CarsharingVehicle[] newArray(final int size)
    {
        return new CarsharingVehicle[size];
    }

    @Override
    public final CarsharingVehicle createFromParcel(final Parcel parcel)
    {
        return new CarsharingVehicle(parcel);
    }
}
