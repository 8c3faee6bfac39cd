package app.timetable;

/**
 * Gets the back press before its host handles it.
 */
public interface BackPressHandler {
    /**
     * @param flags 0 for one step back, 2 to go back to the root
     * @return true if the back press was consumed
     */
    boolean handleBack(int flags);
}
