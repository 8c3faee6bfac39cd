/*
 * POSTs to the id-specific default path and reads a PaymentDefaultChange; it has no getBody
 * override, so the path alone carries the choice.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;
import android.net.Uri;

import de.rendavia.mticket.model.payment.PaymentDefaultChange;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST payments/{id}/default: makes a stored payment method the customer's default.
 */
public class SetDefaultPaymentRequest extends ApiRequest<PaymentDefaultChange> {
    public SetDefaultPaymentRequest(Context context, PaymentMethod paymentMethod) {
        // The id passes through Uri.encode so it cannot split the path: "a b" gives
        // payments/a%20b/default.
        super(context, "POST", "payments/" + Uri.encode(paymentMethod.getId()) + "/default", PaymentDefaultChange.class);
    }
}
