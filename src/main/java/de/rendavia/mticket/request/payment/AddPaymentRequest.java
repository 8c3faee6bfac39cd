/*
 * POSTs a PaymentResultBody to payments and reads the reply as a PaymentMethodList rather than a
 * single method; the caller's body object is held and returned by getBody as the request payload.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.model.payment.PaymentMethodList;
import de.rendavia.mticket.model.payment.PaymentResultBody;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST payments: stores a payment method with its parameters for the customer.
 */
public class AddPaymentRequest extends ApiRequest<PaymentMethodList> {
    private final PaymentResultBody body;

    public AddPaymentRequest(Context context, PaymentResultBody body) {
        super(context, "POST", "payments", PaymentMethodList.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
