package de.rendavia.mticket.model.payment;

import de.rendavia.mticket.model.PaymentProvider;
import de.rendavia.mticket.model.error.ErrorDetail;

import java.util.List;

/**
 * Answer to adding a payment method: the customer's methods with the new one selected, the
 * field errors of the parameters, or the provider page the customer must visit first.
 */
public class PaymentMethodList extends PaymentResultData {
    private String selected_method_id;
    private PaymentProvider browser;
    private List<ErrorDetail> errors;
    private boolean failed;

    public boolean isBrowserRequired() {
        return browser != null;
    }

    public PaymentProvider getBrowserProvider() {
        return browser;
    }

    public PaymentMethod getSelectedMethod() {
        if (getPaymentMethods() != null) {
            for (PaymentMethod method : getPaymentMethods()) {
                if (method.getId().equals(selected_method_id)) {
                    return method;
                }
            }
        }
        return null;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    public boolean hasFailed() {
        return failed;
    }
}
