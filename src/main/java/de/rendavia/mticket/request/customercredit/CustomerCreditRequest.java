/*
 * Makes a GET of customer/credits and reads its answer as CustomerCredits; there is no getBody
 * override, so a Context is all it needs.
 */
package de.rendavia.mticket.request.customercredit;

import android.content.Context;

import de.rendavia.mticket.model.customercredit.CustomerCredits;
import de.rendavia.mticket.request.ApiRequest;

/**
 * GET customer/credits: the customer's credits.
 */
public class CustomerCreditRequest extends ApiRequest<CustomerCredits> {
    public CustomerCreditRequest(Context context) {
        super(context, "GET", "customer/credits", CustomerCredits.class);
    }
}
