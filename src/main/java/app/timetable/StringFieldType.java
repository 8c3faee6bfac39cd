/*
 * A FieldType whose default is a string, read from the JSON key "default". Both getters return it,
 * one typed as String and one as Object.
 */
package app.timetable;

import com.google.gson.annotations.SerializedName;

/**
 * A field holding one string value.
 */
public class StringFieldType extends FieldType {
    @SerializedName("default")
    private String defaultValue;

    public StringFieldType() {
    }

    StringFieldType(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final String getStringDefault() {
        return defaultValue;
    }

    @Override
    public final Object getDefaultValue() {
        return defaultValue;
    }
}
