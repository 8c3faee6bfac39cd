/*
 * Watches typing in the station input: once the selected location differs from the monitor's
 * station, the fragment's poll stops, its pending station is dropped and the list returns to
 * suggestions.
 */
package app.timetable;

final class StationSearchWatcher extends PointSelector {

    private StationMonitorFragment fragment;

    StationSearchWatcher(StationMonitorFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence) {
        super.onTextChanged(charSequence);

        MapLocation point = getSelectedLocation();
        if (!fragment.monitor.getStation().equals(point)) {
            fragment.stopRefresh();
            fragment.pendingStation = null;
            fragment.setViewState(StationMonitorFragment.VIEWSTATE_AUTOCOMPLETE);
        }
    }
}
