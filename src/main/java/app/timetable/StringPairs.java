package app.timetable;

/**
 * Names and values in turn, as StringPairsAdapter reads them from a JSON object.
 */
public class StringPairs {

    private final String[] pairs;

    public StringPairs(String[] pairs) {
        this.pairs = pairs;
    }

    public final int size() {
        return pairs.length / 2;
    }

    public final String getName(int index) {
        return pairs[2 * index];
    }

    public final String getValue(int index) {
        return pairs[2 * index + 1];
    }
}
