package app.timetable;

/**
 * Told when the resource bundle has been refreshed, so views built from it can rebuild.
 */
public interface RefreshListener {
    void onRefresh();
}
