package app.timetable;

/**
 * One field of an adjustment group.
 */
public final class AdjustmentField {
    public static final AdjustmentField EMPTY = new AdjustmentField();

    private String key;
    private LocalizedText name;
    private LocalizedText description;
    private FieldType type;
    private boolean mandatory;
    private LocalizedText hint;
    /** Key of the feature that must be on for the field to be editable; null for always. */
    private String condition;

    public String getKey() {
        return key;
    }

    public LocalizedText getName() {
        return name == null ? LocalizedText.EMPTY : name;
    }

    public LocalizedText getDescription() {
        return description == null ? LocalizedText.EMPTY : description;
    }

    public FieldType getType() {
        return type == null ? new StringFieldType("") : type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public LocalizedText getHint() {
        return hint == null ? LocalizedText.EMPTY : hint;
    }

    public String getCondition() {
        return condition;
    }
}
