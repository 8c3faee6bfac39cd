package app.timetable;

/**
 * A value that may stand for "none" (null objects such as Station.NONE answer false).
 */
public interface Presentable {

    boolean isPresent();
}
