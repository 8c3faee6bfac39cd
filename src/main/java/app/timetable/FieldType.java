package app.timetable;

/**
 * The type of a schema field, read by FormFieldAdapter from its "type" member.
 */
public abstract class FieldType {
    private String type;
    private AdjustmentOption[] options;

    public final String getType() {
        return type;
    }

    public final AdjustmentOption[] getOptions() {
        return options == null ? new AdjustmentOption[0] : options;
    }

    public abstract Object getDefaultValue();
}
