package app.timetable;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Receives the status of a request that failed.
 */
public interface ErrorListener {
    void onErrorOccurred(HttpResponseStatus status);

    /** A request of the listener starts (true) or ends (false). */
    default void onLoadingChanged(boolean loading) {
    }
}
