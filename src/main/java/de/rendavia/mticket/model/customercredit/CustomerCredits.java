package de.rendavia.mticket.model.customercredit;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * The customer's credits (balances, entitlements), one block each.
 */
public class CustomerCredits {
    private List<CustomerCredit> credits;

    public List<CustomerCredit> getCredits() {
        return credits;
    }
}
