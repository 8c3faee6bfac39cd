package app.timetable;

/**
 * The step naming the input group; its key prefixes the preferences the task keeps (e.g. the
 * auto-refresh switch of "monitor").
 */
public final class PointTab extends ProgressStep {
    private final String key;

    public PointTab(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
