package de.rendavia.mticket.request.logout;

import android.content.Context;

import de.rendavia.mticket.request.ApiRequest;

/**
 * POST logout: ends the session at the backend.
 */
public class LogoutRequest extends ApiRequest<Void> {
    public LogoutRequest(Context context) {
        super(context, "POST", "logout", null);
    }
}
