/*
 * One selectable option. It has a key, a display value, an optional ChoiceField describing extra
 * input, a semester type id, and a mutable selectedValue holding what was entered for that input.
 * getSelectionKey and getDisplayText append selectedValue once it is set. selectedValue takes part
 * in equals and hashCode, so setting it changes both. An instance used as a map key or set member
 * will hash differently after setSelectedValue.
 */
package de.rendavia.mticket.view.field.choice;

public final class FieldChoice {

    private final String      key;
    private final String      value;
    private final ChoiceField field;
    private final int         semesterTypeId;
    /**
     * The only mutable field. It is null until setSelectedValue is called.
     */
    private       String      selectedValue;

    public FieldChoice(String key) {
        // With one argument the key doubles as the display value, with no field and a semester
        // type id of 0.
        this(key, key);
    }

    public FieldChoice(String key, String value) {
        this(key, value, null, 0);
    }

    public FieldChoice(String key, String value, ChoiceField field, int semesterTypeId) {
        this.key = key;
        this.value = value;
        this.field = field;
        this.semesterTypeId = semesterTypeId;
    }

    public final void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public final String getSelectedValue() {
        return selectedValue;
    }

    public final boolean hasField() {
        // A field only counts if it has a label. Because ChoiceField stores blank labels as null,
        // a field with a blank label counts as none.
        return field != null && field.getLabel() != null;
    }

    public final ChoiceField getField() {
        return field;
    }

    public final int getSemesterTypeId() {
        return semesterTypeId;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    public final String getSelectionKey() {
        // For example, key "S1" with selected value "123" gives "S1|123". A "|" inside the key or
        // value is not escaped.
        if (selectedValue != null) {
            return key + "|" + selectedValue;
        }
        return key;
    }

    public final String getDisplayText() {
        if (selectedValue != null) {
            // For example, value "Student" with selected value "123" gives "Student(123)", with no
            // space before the parenthesis.
            return value + "(" + selectedValue + ")";
        }
        return value;
    }

    @Override
    public final String toString() {
        return "Choice [key=" + key + ", value=" + value + ", mField=" + field + ", semester_type_id=" + semesterTypeId + ", mSelectedFieldValue=" + selectedValue + "]";
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((field == null) ? 0 : field.hashCode());
        // selectedValue is part of the hash, matching its use in equals.
        result = prime * result + ((selectedValue == null) ? 0 : selectedValue.hashCode());
        result = prime * result + semesterTypeId;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FieldChoice other = (FieldChoice) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        if (field == null) {
            if (other.field != null) {
                return false;
            }
        } else if (!field.equals(other.field)) {
            return false;
        }
        if (selectedValue == null) {
            if (other.selectedValue != null) {
                return false;
            }
        } else if (!selectedValue.equals(other.selectedValue)) {
            return false;
        }
        if (semesterTypeId != other.semesterTypeId) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

}
