/*
 * Collects what a route on the map needs, namely a title, a travel mode, named option switches,
 * the lines to draw and the markers to place, and carries it through a Parcel. withDefaults resets
 * one object in place for reuse. The Parcel constructor reads the fields in the order
 * writeToParcel writes them.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a route on the map shows: a title, lines and markers. Travel mode 3 is public transport.
 */
public class RouteRequest implements Parcelable {

    private String title;
    private int travelMode;
    /**
     * Replaced rather than cleared by withDefaults; setOptions keeps the caller's map itself, so
     * later changes to that map show here.
     */
    private RouteOptions options = new RouteOptions();
    private final List<RouteLine> lines = new ArrayList<RouteLine>();
    private final List<StopMarker> markers = new ArrayList<StopMarker>();

    public RouteRequest() {
    }

    /**
     * Starts over: no title, travel mode 0, no options, lines or markers.
     */
    public final RouteRequest withDefaults() {
        // Lines and markers are cleared in place, so lists taken earlier from getLines or
        // getMarkers see the reset; returning this lets a caller chain further calls.
        title = null;
        travelMode = 0;
        options = new RouteOptions();
        lines.clear();
        markers.clear();
        return this;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTravelMode(int travelMode) {
        this.travelMode = travelMode;
    }

    public final void setOptions(RouteOptions options) {
        this.options = options;
    }

    public final RouteOptions getOptions() {
        return options;
    }

    public final void add(RouteLine line) {
        lines.add(line);
    }

    public final void add(StopMarker marker) {
        markers.add(marker);
    }

    public final List<RouteLine> getLines() {
        return lines;
    }

    public final List<StopMarker> getMarkers() {
        return markers;
    }

    protected RouteRequest(Parcel in) {
        title = in.readString();
        travelMode = in.readInt();
        // RouteOptions is a HashMap and so travels as a Serializable, which has to be cast back
        // here.
        options = (RouteOptions) in.readSerializable();
        in.readTypedList(lines, RouteLine.CREATOR);
        // Markers come as a count followed by one parcelable each, rebuilt with StopMarker's class
        // loader; lines instead use a typed list with RouteLine.CREATOR.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            markers.add((StopMarker) in.readParcelable(StopMarker.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(travelMode);
        dest.writeSerializable(options);
        dest.writeTypedList(lines);
        // The count goes first so the Parcel constructor knows how many markers to read.
        dest.writeInt(markers.size());
        for (StopMarker marker : markers) {
            dest.writeParcelable(marker, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteRequest> CREATOR = new Creator<RouteRequest>() {
        @Override
        public RouteRequest createFromParcel(Parcel in) {
            return new RouteRequest(in);
        }

        @Override
        public RouteRequest[] newArray(int size) {
            return new RouteRequest[size];
        }
    };
}
