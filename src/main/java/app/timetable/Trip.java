package app.timetable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One way from origin to destination: its legs ("connections") and the tickets that cover it
 * ("items").
 */
public class Trip implements Parcelable {

    /** Stands for "no trip": no legs, no tickets. */
    public static final Trip NULL_TRIP = new Trip();

    private int id;
    private List<Connection> connections;
    private List<TripItem> items;

    public final int getId() {
        return id;
    }

    public final List<Connection> getConnections() {
        return connections == null ? new ArrayList<Connection>() : connections;
    }

    public final List<TripItem> getItems() {
        return items == null ? new ArrayList<TripItem>() : items;
    }

    /**
     * Null for a trip without legs.
     */
    public final Connection getFirstConnection() {
        return getConnections().isEmpty() ? null : connections.get(0);
    }

    public final Connection getLastConnection() {
        return getConnections().isEmpty() ? null : connections.get(connections.size() - 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonCreator.write(dest, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Trip> CREATOR = new JsonCreator<>(Trip.class);
}
