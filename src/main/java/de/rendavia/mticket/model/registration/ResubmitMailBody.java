package de.rendavia.mticket.model.registration;

/**
 * The user whose registration mail is sent again.
 */
public class ResubmitMailBody {
    private final String username;

    public ResubmitMailBody(String username) {
        this.username = username;
    }
}
