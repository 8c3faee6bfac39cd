/*
 * Station search for StationPickerActivity whose result decides the next step. A cancelled search
 * stops without touching the screen. Otherwise the searching state is cleared and the result is
 * handled: an error dialog for a null result, a notice for an empty one, and for any matches a
 * picker whose choice comes back through StationSearchCallback.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.app.AlertDialog;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import app.timetable.ErrorDialogs;
import app.timetable.MapLocation;
import app.timetable.SearchTask;
import app.timetable.StationDialogs;

import java.util.List;

final class StationSearchTask extends SearchTask {
  final StationPickerActivity activity;

  StationSearchTask(StationPickerActivity activity, MapLocation ml) {
    super(ml);
    this.activity = activity;
  }

  @Override
  protected final void onPostExecute(Object obj) {
    List<?> result = (List<?>) obj;
    // Checked before any UI work, so a search cancelled from StationPickerProgress does not even
    // reset the searching state.
    if (isCancelled()) {
      return;
    }
    activity.inputController.setSearching(false);
    // A null list means the search failed, and mException carries the cause.
    if (result == null) {
      ErrorDialogs.showError(activity, mException);
      return;
    }
    if (result.size() <= 0) {
      new AlertDialog.Builder(activity)
          .setTitle(R.string.Request_response_verified_station)
          .setMessage(R.string.Request_response_no_station_found)
          .setNeutralButton(R.string.ok, null)
          .show();
      return;
    }
    StationDialogs.createStationPicker(activity, result, new StationSearchCallback(this))
        .setTitle(R.string.Request_response_verified_station_pick).show();
  }
}
