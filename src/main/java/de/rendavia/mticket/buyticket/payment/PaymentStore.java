package de.rendavia.mticket.buyticket.payment;

/**
 * Where the id of the payment method used for quick checkout is kept.
 */
public interface PaymentStore {
    String getDefaultPayment();

    void setDefaultPayment(String paymentId);

    void clearDefaultPayment();
}
