/*
 * Sends a TConnectAuthorizeBody by POST to tconnect/authorize and maps the reply onto
 * TConnectAuthorizeResponse; the body object is stored as given and getBody returns it as the
 * request payload.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import de.rendavia.mticket.model.accesstoken.TConnectAuthorizeBody;
import de.rendavia.mticket.model.accesstoken.TConnectAuthorizeResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST tconnect/authorize: exchanges a T-Connect code for tokens.
 */
public class TConnectAuthorizeRequest extends ApiRequest<TConnectAuthorizeResponse> {
    private final TConnectAuthorizeBody body;

    public TConnectAuthorizeRequest(Context context, TConnectAuthorizeBody body) {
        super(context, "POST", "tconnect/authorize", TConnectAuthorizeResponse.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
