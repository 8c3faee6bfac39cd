package app.timetable;

import com.google.gson.annotations.SerializedName;

/**
 * "choice"/"prefchoice": one of the field's options, stored as its value string.
 */
public final class NumericFieldType extends FieldType {
    @SerializedName("default")
    private String defaultValue;

    public final String getStringDefault() {
        return defaultValue;
    }

    @Override
    public final Object getDefaultValue() {
        return defaultValue;
    }
}
