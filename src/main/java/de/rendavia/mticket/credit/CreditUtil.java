package de.rendavia.mticket.credit;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for the credit blocks of the cart summary.
 */
public final class CreditUtil {

    private CreditUtil() {
    }

    /**
     * Sorts the blocks by their position; blocks with the same position keep their order.
     */
    public static void sortCredits(List<CustomerCredit> credits) {
        Collections.sort(credits, new Comparator<CustomerCredit>() {
            @Override
            public int compare(CustomerCredit a, CustomerCredit b) {
                return Integer.compare(a.getPosition(), b.getPosition());
            }
        });
    }
}
