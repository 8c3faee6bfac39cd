package app.timetable;

/**
 * Uncaught-exception handler of the process: has the crash recorded, then hands it on to the handler that was
 * installed before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private CrashReporter reporter;

    public ExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs a new handler; the one before it is replaced, not chained, so a crash is recorded once.
        previous = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previous : current;
    }

    public void setReporter(CrashReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (reporter != null) {
            reporter.record(thread, throwable);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
