/*
 * Carries a Stop and a text for one end of a connection and parcels both by hand.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the server tells about one end of a connection: the stop and a note (for example a
 * footpath's text).
 */
public class TripInfo implements Parcelable {

    private Stop stop;
    private String text;

    public TripInfo() {
    }

    public TripInfo(Stop stop, String text) {
        this.stop = stop;
        this.text = text;
    }

    public final Stop getStop() {
        return stop;
    }

    public final String getText() {
        return text;
    }

    /**
     * Reads stop then text, the order writeToParcel writes them; changing one order without the
     * other would mix up the fields. Stop's class loader is passed so the nested Parcelable can be
     * found.
     */
    protected TripInfo(Parcel in) {
        stop = in.readParcelable(Stop.class.getClassLoader());
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so the Stop is written under the same flags as its holder.
        dest.writeParcelable(stop, flags);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TripInfo> CREATOR = new Creator<TripInfo>() {
        @Override
        public TripInfo createFromParcel(Parcel in) {
            return new TripInfo(in);
        }

        @Override
        public TripInfo[] newArray(int size) {
            return new TripInfo[size];
        }
    };
}
