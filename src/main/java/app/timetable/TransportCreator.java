/*
 * Parcel creator for the abstract Transport. It allocates arrays but cannot build instances:
 * createFromParcel throws UnsupportedOperationException, so each concrete subclass's own creator
 * must be used.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class TransportCreator implements Parcelable.Creator<Transport>
{
    @Override
    public Transport[] newArray(final int size)
    {
        return new Transport[size];
    }

    @Override
    public Transport createFromParcel(final Parcel parcel)
    {
        throw new UnsupportedOperationException();
    }
}
