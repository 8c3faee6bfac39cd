package app.timetable;

/**
 * The "exception" field of a server answer: the server's code and message for a request it could
 * not serve.
 */
public class ResponseException {

    private int code;
    private String message;

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
