package app.timetable;

import android.os.Build;

/**
 * A crash of the app, sent on the next start: when, in which thread, the stack trace and the
 * device it happened on.
 */
public class CrashReport {

    private long time;
    private String thread;
    private String stackTrace;
    private String appVersion;
    private String device;
    private String osVersion;

    public CrashReport(long time, String thread, String stackTrace) {
        this.time = time;
        this.thread = thread;
        this.stackTrace = stackTrace;
        this.appVersion = AppInfo.getVersionName();
        this.device = Build.MANUFACTURER + " " + Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
    }
}
