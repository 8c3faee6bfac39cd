/*
 * Builds display lists of customer credits with extra entries spliced in. Payment choices follow
 * every entry that carries a "payment_choice" attribute, and summary items follow every entry that
 * carries a "total" attribute. Both methods return the input list itself when there is nothing to
 * add, and a new list otherwise.
 */
package de.rendavia.mticket.view;

import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.payment.PaymentSummary;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.ArrayList;
import java.util.List;

public final class PaymentChoiceHelper
{
    public static List<CustomerCredit> addPaymentChoices(final List<CustomerCredit> attrs, final PaymentMethod choices)
    {
        if (choices == null || !choices.hasChoices())
        {
            return attrs;
        }
        final List<CustomerCredit> chattr = new ArrayList<CustomerCredit>(attrs.size() + choices.getChoices().size());
        // For [A, B, C] where only B has payment_choice, and choices [X, Y], the result is [A, B,
        // X, Y, C]. Several matching entries each get their own copy of the choices.
        for (final CustomerCredit attr : attrs)
        {
            chattr.add(attr);

            final Attribute choice = attr.getAttribute("payment_choice");
            if (choice != null)
            {
                chattr.addAll(choices.getChoices());
            }
        }
        return chattr;
    }

    public static List<CustomerCredit> addPaymentSummary(final List<CustomerCredit> attrs, final PaymentSummary summary)
    {
        if (summary == null || !summary.isVisible())
        {
            return attrs;
        }
        final List<CustomerCredit> chattr = new ArrayList<CustomerCredit>(attrs.size() + summary.getItems().size());
        for (final CustomerCredit attr : attrs)
        {
            final Attribute total = attr.getAttribute("total");

            // Adds the entry before its summary items, so the items appear directly below the
            // total.
            chattr.add(attr);
            if (total != null)
            {
                chattr.addAll(summary.getItems());
            }
        }
        return chattr;
    }
}
