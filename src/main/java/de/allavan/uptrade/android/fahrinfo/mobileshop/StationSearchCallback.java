/*
 * Passes the station picked in the result dialog to the search task's activity, which returns it
 * as the chosen location.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import app.timetable.MapLocation;
import app.timetable.StationCallback;

final class StationSearchCallback extends StationCallback {
  private StationSearchTask owner;

  StationSearchCallback(StationSearchTask owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected final void onStationFound(MapLocation ml) {
    owner.activity.returnLocation(ml);
  }
}
