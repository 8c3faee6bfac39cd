/*
 * Makes a GET of tconnect/clients and reads it as TConnectClientsResult; there is no getBody
 * override, so a Context is all it takes to build.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import de.rendavia.mticket.model.accesstoken.TConnectClientsResult;
import de.rendavia.mticket.request.ApiRequest;

/**
 * GET tconnect/clients: the clients the user has authorised.
 */
public class TConnectClientsRequest extends ApiRequest<TConnectClientsResult> {
    public TConnectClientsRequest(Context context) {
        super(context, "GET", "tconnect/clients", TConnectClientsResult.class);
    }
}
