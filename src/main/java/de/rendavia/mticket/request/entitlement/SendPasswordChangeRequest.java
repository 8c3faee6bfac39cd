/*
 * POSTs the caller's JSON object to entitlements/external, the path
 * FetchExternalEntitlementRequest reads by GET, and parses the reply as ExternalEntitlementResult;
 * getBody returns the stored object unchanged as the request body.
 */
package de.rendavia.mticket.request.entitlement;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.entitlement.ExternalEntitlementResult;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST entitlements/external: links the external entitlement given in the form.
 */
public class SendPasswordChangeRequest extends ApiRequest<ExternalEntitlementResult> {
    private final JsonObject body;

    public SendPasswordChangeRequest(Context context, JsonObject body) {
        super(context, "POST", "entitlements/external", ExternalEntitlementResult.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
