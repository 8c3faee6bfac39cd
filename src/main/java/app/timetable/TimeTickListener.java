package app.timetable;

/**
 * Told the current time once a minute while an {@link AutoRefreshTimer} is active.
 */
public interface TimeTickListener {
    void onTimeTick(long time);
}
