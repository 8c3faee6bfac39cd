package de.rendavia.mticket.buyticket.payment;

import androidx.annotation.Nullable;

import de.rendavia.mticket.PaymentAvailabilityResolver;
import de.rendavia.mticket.attributes.AttributeUtils;
import de.rendavia.mticket.common.CollectionUtils;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for filtering payment methods and choosing one from the filtered list.
 */
public final class PaymentItems {

    /**
     * Filter out payment items which are not available.
     *
     * @param paymentItems      List of plain payment items.
     * @param cartPriceResponse The current cartPriceResponse.
     * @param authType          The type of authentication.
     * @param productId         Optional id of the product which will be purchased.
     * @return List of available payment items.
     */
    public static List<PaymentMethod> filterPaymentItems(List<PaymentMethod> paymentItems,
            CartPriceResponse cartPriceResponse,
            MobileShopAuthType authType,
            @Nullable String productId,
            Boolean pretixPayment,
            PaymentAvailabilityResolver paymentAvailabilityResolver,
            String checkedFeatures) {
        // A new PaymentAvailability is needed per call because its flag never resets once it is
        // false.
        final PaymentAvailability availability = new PaymentAvailability();
        final List<PaymentMethod> availableItems = new ArrayList<>();
        // pretixPayment is unboxed here, so a null Boolean throws NullPointerException. When this
        // check fails, the result is an empty list and paymentItems is never read.
        if (availability.isPaymentAvailable(authType, pretixPayment, productId, cartPriceResponse,
                checkedFeatures)) {
            for (PaymentMethod paymentMethod : paymentItems) {
                // Only items that are visible or default are considered; all others are dropped.
                if (!paymentMethod.isHidden() || paymentMethod.isDefault()) {
                    // Attributes pass through emptyIfNull before the blocked check.
                    if (AttributeUtils.isBlocked(CollectionUtils.emptyIfNull(paymentMethod.getAttributes()))) {
                        // ignore blocked payment items
                        continue;
                    }

                    final int availabilityResult = paymentAvailabilityResolver.checkAvailability(paymentMethod.getAvailabilityKeys());

                    // Only a resolver result of 0 keeps the item; any other value drops it.
                    if (availabilityResult == 0) {
                        availableItems.add(paymentMethod);
                    }
                }
            }
        }
        return availableItems;
    }

    /**
     * Find the correct payment item. Check for:
     * - if pre selected, use this one and check if it is in eventPaymentItems
     * - is default item not null, use this one
     * - is preferred item not null, use this one
     * - is a single item in eventPaymentItems, use this one
     * - otherwise null
     * <p/>
     * A null value indicates that no payment can be chosen at this time, the payment selection needs to remain hidden.
     *
     * @param eventPaymentItems List of payment items
     * @param selectedId        Pre selected id item, this may be null
     * @return selected payment item object or null
     */
    @Nullable
    public static PaymentMethod findPaymentItem(List<PaymentMethod> eventPaymentItems,
            @Nullable String selectedId) {
        // Precedence is: matching selectedId, then first default, then first preferred, then the
        // only item. A selectedId with no match falls through to the next rule.
        PaymentMethod result = null;

        // pre selection
        if (selectedId != null && !selectedId.equals("")) {
            for (PaymentMethod paymentItem : eventPaymentItems) {
                // Every id compared before a match must be non-null, because equals is called on
                // it.
                if (paymentItem.getId().equals(selectedId)) {
                    result = paymentItem;
                    break;
                }
            }
        }

        // check if default item found
        if (result == null) {
            for (PaymentMethod paymentItem : eventPaymentItems) {
                if (paymentItem.isDefault()) {
                    result = paymentItem;
                    break;
                }
            }
        }

        // check if preferred item found
        if (result == null) {
            for (PaymentMethod paymentItem : eventPaymentItems) {
                if (paymentItem.isPreferred()) {
                    result = paymentItem;
                    break;
                }
            }
        }

        // Check if only one payment method is available
        if (result == null && eventPaymentItems.size() == 1) {
            result = eventPaymentItems.get(0);
        }

        return result;
    }

}
