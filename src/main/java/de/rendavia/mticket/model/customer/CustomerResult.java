package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.error.ErrorDetail;

import java.util.List;

/**
 * Answer to submitted customer data (registration or change): field errors, suggestions, a
 * message and, for a new registration, the credentials to log in with.
 */
public class CustomerResult {
    private List<ErrorDetail> errors;
    private SuggestionList suggestions;
    private boolean suggestion_required;
    private String message;
    private String username;
    private String password;

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    public boolean hasSuggestions() {
        return suggestions != null && !suggestions.getSuggestions().isEmpty();
    }

    public SuggestionList getSuggestions() {
        return suggestions;
    }

    public boolean isSuggestionRequired() {
        return suggestion_required;
    }

    public boolean hasMessage() {
        return message != null && message.length() > 0;
    }

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
