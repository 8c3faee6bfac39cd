package de.rendavia.mticket.model.suggestion;

import de.rendavia.mticket.model.customer.SuggestionItem;

import java.util.List;

/**
 * One proposed correction: its text and the field values it sets.
 */
public class Suggestion {
    private String text;
    private List<SuggestionItem> fields;

    public String getText() {
        return text;
    }

    public List<SuggestionItem> getFields() {
        return fields;
    }
}
