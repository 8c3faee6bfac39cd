/*
 * Maps a tapped dialog index back to the station at that index. setStations must have been given
 * the same list the dialog's adapter shows before any tap arrives.
 */
package app.timetable;

import android.content.DialogInterface;

import java.util.List;

/**
 * Receives the station picked in a dialog made by {@link StationDialogs}.
 */
public abstract class StationCallback implements DialogInterface.OnClickListener {
    private List<MapLocation> stations;

    protected StationCallback() {
    }

    final void setStations(List<MapLocation> stations) {
        this.stations = stations;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        onStationFound(stations.get(which));
    }

    protected abstract void onStationFound(MapLocation station);
}
