package app.timetable;

/**
 * A text of the adjustment schema ({"text": "..."}). A missing text reads as "".
 */
public final class LocalizedText {
    public static final LocalizedText EMPTY = new LocalizedText("");

    private String text;

    public LocalizedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text == null ? "" : text;
    }
}
