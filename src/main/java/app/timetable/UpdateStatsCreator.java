/*
 * Parcelable.Creator for UpdateStats: createFromParcel delegates to the Parcel constructor, and
 * newArray allocates an UpdateStats array of the requested size.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

final class UpdateStatsCreator implements Parcelable.Creator
{
    @Override // android.os.Parcelable$Creator
    public final Object[] newArray(int size) {
        return new UpdateStats[size];
    }

    @Override // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel source) {
        return new UpdateStats(source);
    }
}
