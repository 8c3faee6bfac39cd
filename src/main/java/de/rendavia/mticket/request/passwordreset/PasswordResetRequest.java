/*
 * POSTs to password/reset and reads a PasswordResetResponse; the body is built fresh on each
 * getBody call from the stored username.
 */
package de.rendavia.mticket.request.passwordreset;

import android.content.Context;

import de.rendavia.mticket.model.passwordreset.PasswordResetResponse;
import de.rendavia.mticket.request.ApiRequest;

import java.util.Collections;

/**
 * POST password/reset: asks the backend to send the user a new password.
 */
public class PasswordResetRequest extends ApiRequest<PasswordResetResponse> {
    private final String username;

    public PasswordResetRequest(Context context, String username) {
        super(context, "POST", "password/reset", PasswordResetResponse.class);
        this.username = username;
    }

    @Override
    protected Object getBody() {
        // This is a one-entry immutable map, so the body carries only the username key; a null
        // username still gives that key, with a null value.
        return Collections.singletonMap("username", username);
    }
}
