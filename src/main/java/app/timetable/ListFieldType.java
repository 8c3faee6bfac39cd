package app.timetable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * "multichoice": any number of the field's options, stored as a list of their values.
 */
public final class ListFieldType extends FieldType {
    @SerializedName("default")
    private List<String> defaultValue;

    public final List<String> getListDefault() {
        return defaultValue == null ? new ArrayList<String>() : defaultValue;
    }

    @Override
    public final Object getDefaultValue() {
        return defaultValue;
    }
}
