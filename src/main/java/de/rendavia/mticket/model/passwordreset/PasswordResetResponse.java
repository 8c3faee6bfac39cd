package de.rendavia.mticket.model.passwordreset;

/**
 * Answer to a password reset: the text to show the user.
 */
public class PasswordResetResponse {
    private String message;

    public boolean hasMessage() {
        return message != null && message.length() > 0;
    }

    public String getMessage() {
        return message;
    }
}
