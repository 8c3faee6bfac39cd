package de.rendavia.mticket.model.customer;

import app.timetable.R;

import de.rendavia.mticket.model.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Corrections the backend proposes for submitted customer data (e.g. a known address), with the
 * text that explains them.
 */
public class SuggestionList {
    private String description;
    private List<Suggestion> suggestions;

    /**
     * The suggestions concern the customer data, so the dialog carries its title.
     */
    public int getTitleResId() {
        return R.string.customer_data_title;
    }

    public String getDescription() {
        return description;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions != null ? suggestions : new ArrayList<Suggestion>();
    }
}
