/*
 * Applies one refresh result on the UI thread: it first stops the refreshing indicator, then
 * stores a returned monitor in the fragment and calls onRefreshResult; without a monitor it
 * returns to suggestions, shows the request's error and ends polling through onRefreshFailed.
 */
package app.timetable;

final class UiUpdateRunnable implements Runnable {
    private MonitorUpdateTask owner;
    private ServiceRequest result;

    UiUpdateRunnable(MonitorUpdateTask owner, ServiceRequest result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        this.owner.fragment.refreshControl.setRefreshing(false);
        // Other request types only stop the indicator.
        if (this.result instanceof StationMonitorRequest) {
            StationMonitorRequest request = (StationMonitorRequest) this.result;
            if (request.getStationMonitor() != null) {
                this.owner.fragment.monitor = request.getStationMonitor();
                this.owner.fragment.onRefreshResult();
                return;
            }

            this.owner.fragment.setViewState(StationMonitorFragment.VIEWSTATE_AUTOCOMPLETE);
            ErrorDialogs.showError(this.owner.fragment.getActivity(), request.getError());
            this.owner.fragment.onRefreshFailed();
        }
    }
}
