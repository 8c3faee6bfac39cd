package de.rendavia.mticket.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Names one field of a form: the form's id (null for the screen's only form), the field's group
 * and its name. Fragments use it to find a field (FieldHandler.findField) and to route activity
 * results back to the field that asked (TickeosBaseFragment.mapRequest).
 */
public final class FormField implements Parcelable {
    private final String formId;
    private final String group;
    private final String name;

    public FormField(String formId, String group, String name) {
        this.formId = formId;
        this.group = group;
        this.name = name;
    }

    public String getFormId() {
        return formId;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    /** The field's key in its form: "group/name". */
    public String getKey() {
        return group + "/" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FormField)) {
            return false;
        }
        FormField other = (FormField) o;
        return Objects.equals(formId, other.formId) && Objects.equals(group, other.group) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(formId, group, name);
    }

    @Override
    public String toString() {
        return "FormField{" + formId + ":" + getKey() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formId);
        dest.writeString(group);
        dest.writeString(name);
    }

    public static final Creator<FormField> CREATOR = new Creator<FormField>() {
        @Override
        public FormField createFromParcel(Parcel in) {
            return new FormField(in.readString(), in.readString(), in.readString());
        }

        @Override
        public FormField[] newArray(int size) {
            return new FormField[size];
        }
    };
}
