/*
 * Carries the backend's answer to a credentials change; each has* check treats a missing value and
 * an empty one alike, so callers can test it before using the matching getter.
 */
package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.error.ErrorDetail;

import java.util.List;

/**
 * Answer to changed login credentials: validation errors, or a message and the username now in
 * force.
 */
public class PasswordChangeResponse {
    private List<ErrorDetail> validation_errors;
    private String message;
    private String username;

    public boolean hasValidationErrors() {
        return validation_errors != null && !validation_errors.isEmpty();
    }

    public List<ErrorDetail> getValidationErrors() {
        return validation_errors;
    }

    public boolean hasMessage() {
        return message != null && message.length() > 0;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasUsername() {
        // An empty username counts as absent, so hasUsername is false for both null and an empty
        // string.
        return username != null && username.length() > 0;
    }

    public String getUsername() {
        return username;
    }
}
