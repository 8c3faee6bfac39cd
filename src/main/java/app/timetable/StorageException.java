package app.timetable;

/**
 * A file of the app could not be read or written.
 */
public class StorageException extends RuntimeException {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
