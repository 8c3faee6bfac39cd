/*
 * Sends a JSON object built by the caller to customer/credentials by POST and reads the answer as
 * a PasswordChangeResponse; the object is kept as given and getBody returns it as the request
 * body.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.customer.PasswordChangeResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST customer/credentials: changes username or password.
 */
public class SavePasswordRequest extends ApiRequest<PasswordChangeResponse> {
    private final JsonObject body;

    public SavePasswordRequest(Context context, JsonObject body) {
        super(context, "POST", "customer/credentials", PasswordChangeResponse.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
