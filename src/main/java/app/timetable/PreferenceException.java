package app.timetable;

/**
 * A preference has no value under the asked key.
 */
public class PreferenceException extends Exception {

    public PreferenceException(String message) {
        super(message);
    }
}
