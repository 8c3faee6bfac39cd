package de.rendavia.mticket.model.customer;

/**
 * A value a suggestion sets: the form section, the field and the value.
 */
public class SuggestionItem {
    private String section;
    private String field;
    private String value;

    public String getSection() {
        return section;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
