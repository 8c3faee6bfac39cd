package de.rendavia.mticket.model;

/**
 * A named text value, e.g. a parameter of a logged event.
 */
public class NameValue {
    private String name;
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isNameEmpty() {
        return name == null || name.isEmpty();
    }

    public boolean isValueEmpty() {
        return value == null || value.isEmpty();
    }
}
