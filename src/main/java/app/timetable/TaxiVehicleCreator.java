/*
 * Parcel creator for TaxiVehicle that rebuilds instances through its parcel constructor and
 * allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class TaxiVehicleCreator implements Parcelable.Creator<TaxiVehicle>
{
    @Override
    public final TaxiVehicle[] newArray(final int size)
    {
        return new TaxiVehicle[size];
    }

    @Override
    public final TaxiVehicle createFromParcel(final Parcel parcel)
    {
        return new TaxiVehicle(parcel);
    }
}
