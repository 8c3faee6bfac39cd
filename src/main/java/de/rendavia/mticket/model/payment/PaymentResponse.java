package de.rendavia.mticket.model.payment;

import de.rendavia.mticket.model.PaymentProvider;
import de.rendavia.mticket.model.error.ErrorDetail;

import java.util.List;

/**
 * Answer to the callback after an external payment form: errors, the provider page to visit, or
 * the stored method.
 */
public class PaymentResponse extends PaymentResultData {
    private List<ErrorDetail> errors;
    private PaymentProvider browser;
    private String payment_method_id;
    private PaymentMethod payment_method;

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    public boolean requiresBrowser() {
        return browser != null;
    }

    public PaymentProvider getResultBody() {
        return browser;
    }

    public String getPaymentMethodId() {
        return payment_method_id;
    }

    public PaymentMethod getPaymentMethod() {
        return payment_method;
    }
}
