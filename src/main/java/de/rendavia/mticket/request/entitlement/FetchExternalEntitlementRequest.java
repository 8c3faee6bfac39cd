/*
 * Fetches entitlements/external by GET and maps the answer to an ExternalEntitlement;
 * SendPasswordChangeRequest POSTs to the same path to submit what was filled in.
 */
package de.rendavia.mticket.request.entitlement;

import android.content.Context;

import de.rendavia.mticket.model.entitlement.ExternalEntitlement;
import de.rendavia.mticket.request.ApiRequest;

/**
 * GET entitlements/external: the form for linking an external entitlement.
 */
public class FetchExternalEntitlementRequest extends ApiRequest<ExternalEntitlement> {
    public FetchExternalEntitlementRequest(Context context) {
        super(context, "GET", "entitlements/external", ExternalEntitlement.class);
    }
}
