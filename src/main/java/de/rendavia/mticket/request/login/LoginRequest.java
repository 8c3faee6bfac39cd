/*
 * Wraps a LoginRequestBody in a POST to login and parses the reply as LoginResponse; instances
 * come only from create. setAutoLogout writes straight into the held body, which is the caller's
 * own object and the one getBody returns, so the caller also sees the change.
 */
package de.rendavia.mticket.request.login;

import android.content.Context;

import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST login: exchanges username and password for the session's authorizations.
 */
public class LoginRequest extends ApiRequest<LoginResponse> {
    private final LoginRequestBody body;

    private LoginRequest(Context context, LoginRequestBody body) {
        super(context, "POST", "login", LoginResponse.class);
        this.body = body;
    }

    public static LoginRequest create(Context context, LoginRequestBody body) {
        return new LoginRequest(context, body);
    }

    public void setAutoLogout(boolean autoLogout) {
        body.setAutoLogout(autoLogout);
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
