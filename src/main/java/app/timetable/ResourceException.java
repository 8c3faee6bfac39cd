package app.timetable;

/**
 * A resource of the bundle is missing or unreadable.
 */
public class ResourceException extends Exception {

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
