package app.timetable;

import android.util.Log;

/**
 * Writes the app's caught exceptions to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
