/*
 * POSTs a JSON object that the caller assembles to the customer endpoint and parses the reply into
 * a CustomerResult; the stored object is handed back by getBody as the request body.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import com.google.gson.JsonObject;
import de.rendavia.mticket.model.customer.CustomerResult;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST customer: registers a customer or changes the personal data.
 */
public class SubmitCustomerDataRequest extends ApiRequest<CustomerResult> {
    private final JsonObject body;

    public SubmitCustomerDataRequest(Context context, JsonObject body) {
        super(context, "POST", "customer", CustomerResult.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
