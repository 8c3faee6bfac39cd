package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle's stop at one place: where and when ("travelInfo") and the server's note on it
 * ("info").
 */
public class StopEvent implements Parcelable {

    private TravelInfo travelInfo;
    private TripInfo info;

    public final MapLocation getLocation() {
        return travelInfo == null ? null : travelInfo.getLocation();
    }

    /**
     * The scheduled time.
     */
    public final DateTime getTime() {
        return travelInfo == null ? null : travelInfo.getScheduledDatetime();
    }

    /**
     * Never null; a stop without a note gives an empty one.
     */
    public final TripInfo getTripInfo() {
        return info == null ? new TripInfo() : info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StopEvent> CREATOR = new JsonCreator<>(StopEvent.class);
}
