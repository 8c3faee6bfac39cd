/*
 * Wraps a PaymentStore so that callers save, read and clear the default payment; a payment method
 * is saved by its id only, and every call goes unchanged to the store given to the constructor.
 */
package de.rendavia.mticket.buyticket.payment;

import androidx.annotation.NonNull;

import de.rendavia.mticket.model.payment.PaymentMethod;

public final class PaymentPreferenceHolder {

    private PaymentStore store;

    public PaymentPreferenceHolder(PaymentStore store) {
        this.store = store;
    }

    public final void setDefaultPayment(@NonNull PaymentMethod paymentMethod) {
        store.setDefaultPayment(paymentMethod.getId());
    }

    public final String getDefaultPayment() {
        return store.getDefaultPayment();
    }

    public final void clearDefaultPayment() {
        store.clearDefaultPayment();
    }

}
