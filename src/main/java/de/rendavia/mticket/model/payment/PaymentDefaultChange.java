package de.rendavia.mticket.model.payment;

/**
 * Answer of the payment endpoint: the method that was changed and the customer's methods after it.
 */
public class PaymentDefaultChange extends PaymentResultData {
    private PaymentMethod payment_method;

    public PaymentMethod getPaymentMethod() {
        return payment_method;
    }
}
