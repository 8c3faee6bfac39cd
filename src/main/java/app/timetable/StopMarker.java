/*
 * A route marker with a position, a drawable resource id, optional text and a highlight flag.
 * Position and icon are fixed at construction; the text can be set only by subclasses and the
 * package, and the highlight can only be switched on. The parcel form holds stop, icon, text and
 * the flag as 1 or 0, and the protected constructor reads them back in that same order.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A marker of a route: a stop with its icon; highlighted markers are drawn larger and on top.
 */
public class StopMarker implements Parcelable {

    private final Stop stop;
    private final int iconResId;
    private String text;
    private boolean highlighted;

    public StopMarker(Stop stop, int iconResId) {
        this.stop = stop;
        this.iconResId = iconResId;
    }

    /**
     * One-way: no method switches the highlight off again on the same object.
     */
    public final void highlight() {
        highlighted = true;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final Stop getStop() {
        return stop;
    }

    public final int getIconResId() {
        return iconResId;
    }

    public final String getText() {
        return text;
    }

    protected final void setText(String text) {
        this.text = text;
    }

    protected StopMarker(Parcel in) {
        // The Stop's class loader is given so that the nested parcelable can be resolved when it
        // is read back.
        stop = in.readParcelable(Stop.class.getClassLoader());
        iconResId = in.readInt();
        text = in.readString();
        highlighted = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stop, flags);
        dest.writeInt(iconResId);
        dest.writeString(text);
        dest.writeInt(highlighted ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StopMarker> CREATOR = new Creator<StopMarker>() {
        @Override
        public StopMarker createFromParcel(Parcel in) {
            return new StopMarker(in);
        }

        @Override
        public StopMarker[] newArray(int size) {
            return new StopMarker[size];
        }
    };
}
