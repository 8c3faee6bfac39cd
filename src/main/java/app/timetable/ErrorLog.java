package app.timetable;

import android.util.Log;

/**
 * Records an error that a worker swallowed, with the stack of the place that reports it.
 */
public final class ErrorLog {

    private static final String TAG = "ErrorLog";

    private ErrorLog() {
    }

    public static void report() {
        Log.w(TAG, "error reported", new Throwable());
    }
}
