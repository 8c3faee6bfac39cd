package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.model.payment.PaymentListResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * GET payments: the customer's stored payment methods and those that can be added.
 */
public class PaymentListRequest extends ApiRequest<PaymentListResponse> {
    public PaymentListRequest(Context context) {
        super(context, "GET", "payments", PaymentListResponse.class);
    }
}
