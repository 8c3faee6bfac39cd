package de.rendavia.mticket.consent;

import de.rendavia.mticket.common.CollectionUtils;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * The consent the price answer asks of the customer for its products (terms of a relation,
 * data use ...), as form blocks.
 */
public final class CustomerConsent {
    private CustomerConsent() {
    }

    /** Whether the customer has to consent to something: a consent block has fields. */
    public static boolean hasCustomerConsent(List<CustomerCredit> consent) {
        return consent != null && !CollectionUtils.allItemsEmpty(consent);
    }

    /** Puts the values the consent fields already carry into the purchase's fields. */
    public static void applyConsent(Cart cart, List<CustomerCredit> consent) {
        if (consent == null) {
            return;
        }
        for (CustomerCredit block : consent) {
            if (block.getItems() == null) {
                continue;
            }
            for (Attribute attribute : block.getItems()) {
                if (attribute.getValue() != null) {
                    cart.put(attribute.getKey(), attribute.getValue());
                }
            }
        }
    }
}
