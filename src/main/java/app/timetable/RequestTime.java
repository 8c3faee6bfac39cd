package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The time a request asks about, sent as "time": {"datetime": ...}.
 */
public class RequestTime implements Parcelable {

    private final DateTime time;

    /**
     * Now, by the server's clock as far as it is known.
     */
    public RequestTime() {
        this(AppInfo.getInstance().currentTimeMillis());
    }

    public RequestTime(long millis) {
        time = new DateTime(millis);
    }

    public final long getMillis() {
        return time.getMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RequestTime> CREATOR = new Parcelable.Creator<RequestTime>() {
        @Override
        public RequestTime createFromParcel(Parcel parcel) {
            return new RequestTime(parcel.readLong());
        }

        @Override
        public RequestTime[] newArray(int size) {
            return new RequestTime[size];
        }
    };
}
