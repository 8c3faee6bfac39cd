package app.timetable;

/**
 * The bundle holds no adjustment schema of the asked kind.
 */
public class SchemaNotFoundException extends ResourceException {

    public SchemaNotFoundException(String kind, Throwable cause) {
        super("no adjustment schema: " + kind, cause);
    }
}
