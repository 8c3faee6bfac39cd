package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A trip search: the query that is sent, and the results ("results", one per trip source) that
 * come back. Two kinds exist, PersonalTimetable and KmPersonalTimetable (several sources).
 */
public abstract class Timetable implements Parcelable {

    /** No timetable: no query, no results, never complete. */
    public static final Timetable EMPTY = new PersonalTimetable();

    private TimetableQuery query;
    private List<TripResult> results;

    public final TimetableQuery getQuery() {
        return query;
    }

    public final void setQuery(TimetableQuery query) {
        this.query = query;
    }

    /**
     * Empty until the answer arrived.
     */
    public final List<TripResult> getResults() {
        return results == null ? Collections.<TripResult>emptyList() : results;
    }

    /**
     * An answered timetable, with its results.
     */
    public final boolean isComplete() {
        return results != null;
    }

    /**
     * Drops the results before the timetable is sent (again).
     */
    public final void reset() {
        results = null;
    }

    /**
     * The stops of the query: 0 origin, 1 destination, 2 via; null when not set.
     */
    public final MapLocation getStop(int index) {
        if (query == null) {
            return null;
        }
        switch (index) {
            case 0:
                return query.getOrigin();
            case 1:
                return query.getDestination();
            case 2:
                return query.getVia();
            default:
                return null;
        }
    }

    public final boolean hasVia(int index) {
        return getStop(index) != null;
    }

    /**
     * The trips of all results in order.
     */
    public final List<Trip> getTrips() {
        List<Trip> trips = new ArrayList<>();
        for (TripResult result : getResults()) {
            trips.addAll(result.getTrips());
        }
        return trips;
    }

    /**
     * A timetable of the same query that holds only the trip at index, or EMPTY when there is
     * none.
     */
    public final Timetable getEntry(int index) {
        List<Trip> trips = getTrips();
        if (index < 0 || index >= trips.size()) {
            return EMPTY;
        }
        Timetable entry = newInstance();
        entry.query = query;
        entry.results = new ArrayList<>();
        entry.results.add(new TripResult(trips.get(index), Collections.singletonList(trips.get(index))));
        return entry;
    }

    /**
     * The index of the trip with that id, or -1.
     */
    public final int indexOfId(int id) {
        List<Trip> trips = getTrips();
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    protected abstract Timetable newInstance();

    protected final void copyQueryAndResults(Timetable other) {
        query = other.query;
        results = other.results == null ? null : new ArrayList<>(other.results);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getStop(0) + " - " + getStop(1) + ")";
    }
}
