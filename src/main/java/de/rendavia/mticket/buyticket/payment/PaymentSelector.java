package de.rendavia.mticket.buyticket.payment;

import androidx.annotation.Nullable;

import de.rendavia.mticket.common.CollectionUtils;
import de.rendavia.mticket.model.payment.PaymentMethod;

import java.util.List;

/**
 * Helps pick out the appropriate payment method from a list of payment methods.
 */
public final class PaymentSelector {

    /**
     * Returns the default payment method or {@code null}.
     *
     * @param paymentMethods List to search through
     * @return The default payment method, or {@code null} if no default payment method exists.
     */
    @Nullable
    private static PaymentMethod findDefaultPayment(List<PaymentMethod> paymentMethods) {
        // Returns the first entry flagged as default in list order. A null list gives null, and so
        // does a list with no default.
        if (paymentMethods != null) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.isDefault()) {
                    return paymentMethod;
                }
            }
        }

        return null;
    }


    /**
     * Selects a payment method to be associated with the current cart.
     * <p>
     * If the list contains exactly one item, this item will be selected implicitly. If an item is explicitly marked as default, this item will be selected. In any other case, this method will
     * return null, indicating that no payment method can be selected.
     *
     * @param paymentMethods List of payment methods to search through
     * @return a payment method or null.
     */
    @Nullable
    public static PaymentMethod selectPayment(List<PaymentMethod> paymentMethods) {
        if (!CollectionUtils.isEmpty(paymentMethods)) {
            // A single entry is returned even when it is not flagged as default. With two or more
            // entries, only a default-flagged entry can be returned.
            if (paymentMethods.size() == 1) {
                // a list with only one entry will always be selected
                return paymentMethods.get(0);
            }

            // Both calls scan from the start of the list, so the same first default entry is
            // tested and returned.
            if (findDefaultPayment(paymentMethods) != null) {
                // there is an item, which is set to be the default item. This item will be selected
                return findDefaultPayment(paymentMethods);
            }
        }

        return null;
    }

}
