package app.timetable;

import java.util.TimerTask;

/**
 * Runs one server request per timer tick and hands it, answered or failed, to onResult. With
 * setDefaultTime a monitor request asks for the departures from the current time on each tick.
 */
public abstract class RequestTask extends TimerTask {

    private static final String LOG_TAG = RequestTask.class.getSimpleName();

    private final ServiceRequest request;
    private final boolean setDefaultTime;

    protected RequestTask(ServiceRequest request, boolean setDefaultTime) {
        this.request = request;
        this.setDefaultTime = setDefaultTime;
    }

    @Override
    public void run() {
        if (setDefaultTime && request instanceof StationMonitorRequest) {
            StationMonitor monitor = ((StationMonitorRequest) request).getStationMonitor();
            if (monitor != null) {
                monitor.setTime(new RequestTime());
            }
        }
        try {
            request.execute();
        } catch (RequestException e) {
            Logger.error(LOG_TAG, e);
        }
        onResult(request);
    }

    public abstract void onResult(ServiceRequest request);
}
