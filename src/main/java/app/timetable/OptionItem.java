package app.timetable;

/**
 * One selectable option of a setting or adjustment item.
 */
public final class OptionItem {
    public final String value;
    public final String label;
    public final String description;

    public OptionItem(String value, String label, String description) {
        this.value = value;
        this.label = label;
        this.description = description;
    }
}
