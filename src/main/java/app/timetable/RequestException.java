package app.timetable;

/**
 * A request to a server failed: no answer, an unreadable answer or an interrupted update.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
