package app.timetable;

/**
 * Names and values in turn, as StringPairsAdapter reads them from a JSON object.
 */
public class StringPairs {

    private final String[] pairs;

    public StringPairs(String[] pairs) {
        this.pairs = pairs;
    }
}
