/*
 * Posts the given TokenParams as the JSON body to "token" below the backend URL and reads a 200
 * answer into a TokenResponse. Headers, authorization and error mapping come from
 * ApiRequest.execute.
 */
package de.rendavia.mticket.request.accesstoken;

import android.content.Context;

import de.rendavia.mticket.model.accesstoken.TokenParams;
import de.rendavia.mticket.model.accesstoken.TokenResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST token: an access token of the logged-in user for the integrator.
 */
public class TokenFetchRequest extends ApiRequest<TokenResponse> {
    private final TokenParams params;

    public TokenFetchRequest(Context context, TokenParams params) {
        super(context, "POST", "token", TokenResponse.class);
        this.params = params;
    }

    @Override
    protected Object getBody() {
        return params;
    }
}
