package app.timetable;

/**
 * One choice of a schema field: the value stored, its label and an optional description.
 */
public final class AdjustmentOption {
    private String value;
    private LocalizedText label;
    private String description;

    public String getValue() {
        return value;
    }

    public LocalizedText getLabel() {
        return label == null ? LocalizedText.EMPTY : label;
    }

    public String getDescription() {
        return description;
    }
}
