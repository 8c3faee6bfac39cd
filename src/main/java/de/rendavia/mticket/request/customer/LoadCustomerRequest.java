/*
 * Sends a GET with no body to "customer/credentials" with the session's authorization. A 200
 * answer is parsed into CustomerDataResponse, and any other status leaves the result null.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import de.rendavia.mticket.model.customer.CustomerDataResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * GET customer/credentials: the login credentials form.
 */
public class LoadCustomerRequest extends ApiRequest<CustomerDataResponse> {
    public LoadCustomerRequest(Context context) {
        super(context, "GET", "customer/credentials", CustomerDataResponse.class);
    }
}
