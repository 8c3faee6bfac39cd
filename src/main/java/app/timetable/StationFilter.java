package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The station text typed in the monitor's input; the server matches stations against it while
 * no verified station is chosen.
 */
public final class StationFilter implements Parcelable {
    public static final Parcelable.Creator<StationFilter> CREATOR = new Parcelable.Creator<StationFilter>() {
        @Override
        public StationFilter createFromParcel(Parcel in) {
            return new StationFilter(in.readString());
        }

        @Override
        public StationFilter[] newArray(int size) {
            return new StationFilter[size];
        }
    };

    private final String text;

    public StationFilter(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isEmpty() {
        return text == null || text.trim().length() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
