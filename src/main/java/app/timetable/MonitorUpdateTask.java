/*
 * A periodic request task that StationMonitorFragment schedules on its Timer; each result goes to
 * a UiUpdateRunnable posted on the activity's UI thread.
 */
package app.timetable;

final class MonitorUpdateTask extends RequestTask {

    final StationMonitorFragment fragment;

    MonitorUpdateTask(StationMonitorFragment fragment, StationMonitorRequest request, boolean setDefaultTime) {
        super(request, setDefaultTime);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(ServiceRequest request) {
        // run the stationMonitor response on the UI-Thread
        this.fragment.getActivity().runOnUiThread(new UiUpdateRunnable(this, request));
    }
}
