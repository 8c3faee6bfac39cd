/*
 * Holds the stops of a journey's legs with the line's transport type and two drawing switches, and
 * carries them through a Parcel. The constructor takes the stop references into its own list and
 * every field is final afterwards. The Parcel constructor must read in exactly the order
 * writeToParcel writes: stop list, transport type, then the two flags as ints.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The line of a route through the stops of a journey's legs.
 */
public class RouteLine implements Parcelable {

    /**
     * Filled only in a constructor; getStops hands out this list itself, so a caller that changes
     * it changes the line.
     */
    private final List<Stop> stops = new ArrayList<Stop>();
    private final int transportType;
    private final boolean showStops;
    private final boolean solid;

    /**
     * @param showStops the stops between start and destination get markers of their own
     * @param solid     drawn solid; else dashed (a footpath)
     */
    public RouteLine(JourneyLegs legs, int transportType, boolean showStops, boolean solid) {
        stops.addAll(legs.getStops());
        this.transportType = transportType;
        this.showStops = showStops;
        this.solid = solid;
    }

    public final List<Stop> getStops() {
        return stops;
    }

    public final int getTransportType() {
        return transportType;
    }

    public final boolean isShowStops() {
        return showStops;
    }

    public final boolean isSolid() {
        return solid;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; each boolean comes back from
     * an int, where 1 gives true and 0 gives false.
     */
    protected RouteLine(Parcel in) {
        in.readTypedList(stops, Stop.CREATOR);
        transportType = in.readInt();
        showStops = in.readInt() != 0;
        solid = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(stops);
        dest.writeInt(transportType);
        dest.writeInt(showStops ? 1 : 0);
        dest.writeInt(solid ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteLine> CREATOR = new Creator<RouteLine>() {
        @Override
        public RouteLine createFromParcel(Parcel in) {
            return new RouteLine(in);
        }

        @Override
        public RouteLine[] newArray(int size) {
            return new RouteLine[size];
        }
    };
}
