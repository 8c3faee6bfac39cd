package app.timetable;

/**
 * The app's diagnostic output: views write their debug traces to the standard streams, and
 * flush() hands what is buffered on to the log.
 */
public final class Diagnostics {

    private Diagnostics() {
    }

    public static void flush() {
        System.out.flush();
        System.err.flush();
    }
}
