/*
 * Passes each call on to android.util.Log at the matching level; both stackTrace variants log at
 * error level with the throwable attached, so its stack trace is printed.
 */
package de.rendavia.mticket.common;

import android.util.Log;

/**
 * The library's logging front: tags and messages go to android.util.Log.
 */
public final class LogCat {

    private LogCat() {
    }

    public static void v(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so every method logs something
        // even for null.
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void stackTrace(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void stackTrace(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
