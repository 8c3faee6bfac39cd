package app.timetable;

/**
 * Keys of the arguments the reports tab takes.
 */
public final class ReportKeys {
    /** The {@link UpdateStats} of an update whose reports are to be shown. */
    public static final String REPORT = ReportKeys.class.getName() + ".REPORT";

    private ReportKeys() {
    }
}
