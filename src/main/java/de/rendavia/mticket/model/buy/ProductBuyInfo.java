package de.rendavia.mticket.model.buy;

import de.rendavia.mticket.model.PaymentProvider;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.error.ErrorDetail;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.app.AppPaymentData;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's answer to a buy request: a step still to take (app, browser, payment
 * parameters), errors of the form, the products or the account, or the finished purchase with
 * its tickets.
 */
public class ProductBuyInfo {

    public static class PurchaseResult {
        private boolean success;
        /** ISO-8601 start of the bought tickets' validity, if they have one. */
        private String ticket_validity_begin;

        public boolean isSuccess() {
            return success;
        }

        public String getTicketValidityBegin() {
            return ticket_validity_begin;
        }
    }

    private AppPaymentData app;
    private PaymentProvider browser;
    private PaymentMethod payment_method;
    private List<ErrorDetail> field_errors;
    private List<ErrorDetail> display_errors;
    private List<ErrorDetail> inline_errors;
    private List<ErrorDetail> product_errors;
    private List<ErrorDetail> account_errors;
    private List<CustomerCredit> customer_data;
    private PurchaseResult purchase_result;
    private List<CreditEntry> tickets;

    private static List<ErrorDetail> orEmpty(List<ErrorDetail> list) {
        return list != null ? list : new ArrayList<ErrorDetail>();
    }

    public boolean isAppRequired() {
        return app != null;
    }

    public AppPaymentData getAppData() {
        return app;
    }

    public boolean isBrowserRequired() {
        return browser != null;
    }

    public PaymentProvider getBrowserData() {
        return browser;
    }

    /**
     * A payment method whose parameters are missing, or null.
     */
    public PaymentMethod getPaymentMethod() {
        return payment_method;
    }

    public boolean hasFieldErrors() {
        return !orEmpty(field_errors).isEmpty();
    }

    public boolean hasDisplayErrors() {
        return !orEmpty(display_errors).isEmpty();
    }

    public boolean hasInlineErrors() {
        return !orEmpty(inline_errors).isEmpty();
    }

    public boolean hasProductErrors() {
        return !orEmpty(product_errors).isEmpty();
    }

    public boolean hasAccountErrors() {
        return !orEmpty(account_errors).isEmpty();
    }

    /**
     * Errors of the form fields of the bought products.
     */
    public List<ErrorDetail> getProductErrorList() {
        return orEmpty(field_errors);
    }

    public List<ErrorDetail> getInlineErrors() {
        return orEmpty(inline_errors);
    }

    /**
     * Errors of the products themselves, shown on the product screen.
     */
    public List<ErrorDetail> getProductErrors() {
        return orEmpty(product_errors);
    }

    public List<ErrorDetail> getAccountErrors() {
        return orEmpty(account_errors);
    }

    /**
     * The customer data blocks to fill in when account errors are answered.
     */
    public List<CustomerCredit> getCustomerData() {
        return customer_data;
    }

    public PurchaseResult getPurchaseResult() {
        return purchase_result;
    }

    public List<CreditEntry> getTickets() {
        return tickets;
    }
}
