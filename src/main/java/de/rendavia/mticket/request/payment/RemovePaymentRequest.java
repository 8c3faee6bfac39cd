/*
 * Sends DELETE to payments/ plus the method's id and reads a PaymentRemoval; it has no getBody
 * override.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;
import android.net.Uri;

import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.PaymentRemoval;
import de.rendavia.mticket.request.ApiRequest;

/**
 * DELETE payments/{id}: removes a stored payment method.
 */
public class RemovePaymentRequest extends ApiRequest<PaymentRemoval> {
    public RemovePaymentRequest(Context context, PaymentMethod paymentMethod) {
        // Uri.encode escapes the id so it stays one path segment: an id of "a/b" becomes
        // payments/a%2Fb.
        super(context, "DELETE", "payments/" + Uri.encode(paymentMethod.getId()), PaymentRemoval.class);
    }
}
