package de.rendavia.mticket.model.payment;

/**
 * Body of the callback after an external payment form: the method and the query the form
 * redirected with.
 */
public class PaymentCallbackBody {
    private final String payment_method_id;
    private final String pay_id;

    public PaymentCallbackBody(String paymentMethodId, String payId) {
        this.payment_method_id = paymentMethodId;
        this.pay_id = payId;
    }
}
