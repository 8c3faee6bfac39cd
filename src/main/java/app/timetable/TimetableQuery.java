/*
 * Holds the fields of a trip search and passes between components as a Parcelable. Stops and
 * sections are plain settable fields, the time is kept as a RequestTime built from epoch
 * milliseconds, and the object is parcelled through JsonCreator and rebuilt by the CREATOR for the
 * same class.
 */
package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a trip search asks: origin, destination, optional via, the departure time and the trip
 * sources ("sections").
 */
public class TimetableQuery implements Parcelable {

    private MapLocation origin;
    private MapLocation destination;
    private MapLocation via;
    private RequestTime time;
    private TimetableSection[] sections;

    public TimetableQuery() {
    }

    /**
     * A copy whose sections can be set without changing the original's.
     */
    public TimetableQuery(TimetableQuery other) {
        origin = other.origin;
        destination = other.destination;
        via = other.via;
        time = other.time;
        // Only the array is cloned: both queries still share the same TimetableSection objects,
        // locations and time, but replacing an element or the whole array in one leaves the other
        // unchanged.
        sections = other.sections == null ? null : other.sections.clone();
    }

    public final MapLocation getOrigin() {
        return origin;
    }

    public final void setOrigin(MapLocation origin) {
        this.origin = origin;
    }

    public final MapLocation getDestination() {
        return destination;
    }

    public final void setDestination(MapLocation destination) {
        this.destination = destination;
    }

    public final MapLocation getVia() {
        return via;
    }

    public final void setVia(MapLocation via) {
        this.via = via;
    }

    public final RequestTime getTime() {
        return time;
    }

    /**
     * Each call stores a new RequestTime instead of changing the current one, so a query made by
     * the copy constructor keeps its own time after the other is changed.
     */
    public final void setTime(long millis) {
        this.time = new RequestTime(millis);
    }

    public final TimetableSection[] getSections() {
        return sections;
    }

    public final void setSections(TimetableSection[] sections) {
        this.sections = sections;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TimetableQuery> CREATOR = new JsonCreator<>(TimetableQuery.class);
}
