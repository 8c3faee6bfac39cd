/*
 * Pairs a stop location with its scheduled time; both are fixed at construction, and the object is
 * parcelled through JsonCreator and rebuilt by the CREATOR from TravelInfo.class.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where and when (by the timetable) a vehicle stops; read by TravelInfoAdapter.
 */
public class TravelInfo implements Parcelable {

    private final MapLocation point;
    private final DateTime scheduledDatetime;

    /**
     * Either value may be null; nothing here checks them, so readers of the getters must allow for
     * it.
     */
    public TravelInfo(MapLocation point, DateTime scheduledDatetime) {
        this.point = point;
        this.scheduledDatetime = scheduledDatetime;
    }

    public final MapLocation getLocation() {
        return point;
    }

    public final DateTime getScheduledDatetime() {
        return scheduledDatetime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TravelInfo> CREATOR = new JsonCreator<>(TravelInfo.class);
}
