package app.timetable;

/**
 * An activity that tells its status bar's height (drawers laid out under a transparent status bar
 * use it).
 */
public interface StatusBarHeightProvider {
    /** The height in pixels, 0 when unknown. */
    int getStatusBarHeight();
}
