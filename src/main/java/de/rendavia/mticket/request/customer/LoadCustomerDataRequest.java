/*
 * Sends a GET with no body to "customer" below the backend URL, with the session's authorization.
 * A 200 answer is read into CustomerData.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.request.ApiRequest;

/**
 * GET customer: the customer's personal data.
 */
public class LoadCustomerDataRequest extends ApiRequest<CustomerData> {
    public LoadCustomerDataRequest(Context context) {
        super(context, "GET", "customer", CustomerData.class);
    }
}
