package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * The login credentials form (username, password fields) as blocks.
 */
public class CustomerDataResponse {
    private List<CustomerCredit> fields;

    public List<CustomerCredit> getFields() {
        return fields;
    }
}
