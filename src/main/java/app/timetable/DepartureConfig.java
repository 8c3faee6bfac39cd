package app.timetable;

/**
 * Configuration the departure list reads.
 */
public interface DepartureConfig {
    /**
     * @return true when the place name is not shown under a terminus (e.g. the home city)
     */
    boolean isHiddenPlace(String place);
}
