package app.timetable;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the dialog that lists candidate stations; a tap hands the station to the callback.
 */
public final class StationDialogs {

    private StationDialogs() {
    }

    public static AlertDialog.Builder createStationPicker(Context context, List<?> stations, StationCallback callback) {
        List<MapLocation> points = new ArrayList<>(stations.size());
        for (Object o : stations) {
            points.add((MapLocation) o);
        }
        callback.setStations(points);
        return new AlertDialog.Builder(context)
                .setAdapter(new StationPointAdapter(context, points), callback);
    }
}
