package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * Customer data fields that a price or buy answer asks for before the purchase can go on. They
 * are filled in during the purchase, so no login is needed for them.
 */
public class CustomerFieldConfig extends CustomerData {
    public CustomerFieldConfig(List<CustomerCredit> fields) {
        super(fields, false);
    }
}
