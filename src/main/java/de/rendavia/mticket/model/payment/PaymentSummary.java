package de.rendavia.mticket.model.payment;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.math.BigDecimal;
import java.util.List;

/**
 * What a payment method charges: the amount and the summary blocks shown under the cart total.
 */
public class PaymentSummary {
    private boolean visible;
    private BigDecimal amount;
    private List<CustomerCredit> items;

    public boolean isVisible() {
        return visible;
    }

    public boolean hasAmount() {
        return amount != null;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public List<CustomerCredit> getItems() {
        return items;
    }
}
