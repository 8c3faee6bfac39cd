/*
 * Sorts payment methods into titled groups for display. Each stored method goes under the "stored
 * payments" title and every other one under the "possible payments" title, so the result holds at
 * most two groups.
 */
package de.rendavia.mticket.buyticket.payment;

import app.timetable.R;
import android.content.Context;


import de.rendavia.mticket.model.payment.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public final class PaymentGrouper {

    /**
     * Returns an empty list for null input and skips null entries; groups appear in the order
     * their first method is met.
     */
    public static ArrayList<PaymentGroup> groupPayments(Context context, boolean inBuy,
                                                        List<PaymentMethod> payments) {
        ArrayList<PaymentGroup> groupList = new ArrayList<>();
        if (payments != null) {
            for (PaymentMethod p : payments) {
                if (p == null) {
                    continue;
                }
                // In the buy flow every method is shown; elsewhere only methods that are available
                // or already stored are kept.
                if (inBuy || p.isAvailable() || p.isStored()) {
                    addToGroup(context, groupList, p);
                }
            }
        }
        return groupList;
    }

    /**
     * Looks for a group by its localized title string and appends to it; a new group is created
     * only when no title matches.
     */
    private static void addToGroup(Context context, List<PaymentGroup> groupList, PaymentMethod p) {
        String title;
        if (p.isStored()) {
            title = context.getString(R.string.stored_payments);
        } else {
            title = context.getString(R.string.possible_payments);
        }
        boolean added = false;
        for (PaymentGroup group : groupList) {
            if (group.getTitle().equals(title)) {
                group.addPayment(p);
                added = true;
                break;
            }
        }
        if (!added) {
            PaymentGroup group = new PaymentGroup(title);
            group.addPayment(p);
            groupList.add(group);
        }
    }
}
