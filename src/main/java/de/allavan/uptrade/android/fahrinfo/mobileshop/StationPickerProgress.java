/*
 * Progress callback driving the station picker's submit and cancel. On submit, a complete location
 * is returned at once. An incomplete location that has a name starts a station search and finishes
 * this task successfully. A location with neither changes nothing. Cancel stops any running search
 * before finishing unsuccessfully, and onStart clears the point selector.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import android.content.Context;

import app.timetable.MapLocation;
import app.timetable.ProgressTask;

final class StationPickerProgress extends ProgressTask {
  private StationPickerActivity activity;

  StationPickerProgress(StationPickerActivity activity, Context ctx) {
    super(ctx);
    this.activity = activity;
  }

  @Override
  public final void onResult(boolean submit) {
    if (submit) {
      MapLocation ml = activity.pointSelector.getSelectedLocation();
      if (ml.isComplete()) {
        activity.hideKeyboard();
        activity.returnLocation(ml);
      } else if (ml.getName() != null && ml.getName().length() > 0) {
        // Incomplete location with a name: search for matching stations
        activity.hideKeyboard();
        activity.startSearch(ml);
        // Finishes as successful only once the search has started; the search result later returns
        // the location.
        finish(true);
      }
    } else {
      // Abort pending search
      if (activity.searchTask != null) {
        activity.searchTask.cancel(true);
      }
      finish(false);
    }
  }

  @Override
  protected final void onStart() {
    // Clears the point selector when the task starts, so no earlier selection is submitted.
    activity.pointSelector.clear();
  }

  @Override
  protected final void onBegin() {
  }

  @Override
  protected final void onEnd() {
  }
}
