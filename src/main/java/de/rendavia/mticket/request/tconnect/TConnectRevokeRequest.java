/*
 * POSTs a JSON object that the caller assembles to tconnect/revoke and reads a
 * TConnectRevokeResult; which client gets revoked depends only on that object, which getBody
 * returns.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.accesstoken.TConnectRevokeResult;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST tconnect/revoke: revokes the client marked in the form data.
 */
public class TConnectRevokeRequest extends ApiRequest<TConnectRevokeResult> {
    private final JsonObject body;

    public TConnectRevokeRequest(Context context, JsonObject body) {
        super(context, "POST", "tconnect/revoke", TConnectRevokeResult.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
