package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A connection: as a leg of a trip, from its origin to its destination stop on one journey; as an
 * entry of the search history (ConnectionStore), the query that found it and whether it is a
 * favourite.
 */
public class Connection implements Parcelable {

    private StopEvent origin;
    private StopEvent destination;
    private Journey journey;
    private TimetableQuery query;
    private boolean favorite;
    private long time;

    /**
     * A history entry for the query of the timetable.
     */
    public Connection(Timetable timetable) {
        this.query = timetable.getQuery();
        this.time = System.currentTimeMillis();
    }

    public final StopEvent getOrigin() {
        return origin;
    }

    public final StopEvent getDestination() {
        return destination;
    }

    public final Journey getJourney() {
        return journey;
    }

    /**
     * A new timetable for the stored query: several sections make a km timetable.
     */
    public final Timetable getTimetable() {
        if (query == null) {
            return Timetable.EMPTY;
        }
        Timetable timetable = query.getSections() != null && query.getSections().length > 1
                ? new KmPersonalTimetable() : new PersonalTimetable();
        timetable.setQuery(new TimetableQuery(query));
        return timetable;
    }

    final TimetableQuery getQuery() {
        return query;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final long getTime() {
        return time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Connection> CREATOR = new JsonCreator<>(Connection.class);
}
