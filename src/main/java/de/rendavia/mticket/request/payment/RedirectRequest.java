package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.model.payment.PaymentCallbackBody;
import de.rendavia.mticket.model.payment.PaymentResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST payments/callback: reports where an external payment form redirected to, so the backend
 * can store the method.
 */
public class RedirectRequest extends ApiRequest<PaymentResponse> {
    private final PaymentCallbackBody body;

    public RedirectRequest(Context context, PaymentCallbackBody body) {
        super(context, "POST", "payments/callback", PaymentResponse.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
