/*
 * Parcel creator for ServiceError that rebuilds instances through its parcel constructor and
 * allocates typed arrays.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceErrorCreator implements Parcelable.Creator<ServiceError>
{
    @Override
    public final ServiceError[] newArray(final int size)
    {
        return new ServiceError[size];
    }

    @Override
    public final ServiceError createFromParcel(final Parcel parcel)
    {
        return new ServiceError(parcel);
    }
}
