package app.timetable;

/**
 * Thrown when a tab can't be opened.
 */
public class TabException extends Exception {
    public TabException(String message) {
        super(message);
    }
}
