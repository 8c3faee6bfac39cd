/*
 * An empty marker interface with no methods; StationMonitorFragment implements it.
 */
package app.timetable;

public interface ListMarker {
}
