package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.cart.PricedCart;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;

/**
 * The flag starts true and can only be switched from true to false, never back. Use a fresh
 * instance for every check, as filterPaymentItems does.
 */
final class PaymentAvailability {

    private boolean available = true;

    /**
     * Determine if a payment item can be selected.
     *
     * If some conditions are unsatisfied, the item cannot be selected. The internal flag is not reset between calls. Therefore, only one call to this
     * method with the appropriate parameters is allowed.
     *
     * @param authType           The authentication type used by the current user.
     * @param pretix3PagePayment whether payment is allowed without authorization
     * @param productId          The id of the product which will be purchased.
     * @param cartPriceResponse  The price response received from the Backend.
     * @return {@code true} if the item can be chosen for purchase, {@code false} otherwise.
     */
    final boolean isPaymentAvailable(MobileShopAuthType authType,
            boolean pretix3PagePayment,
            String productId,
            CartPriceResponse cartPriceResponse,
            String checkedFeatures) {

        // Generic validations - are we allowed to purchase at all?
        available = available && BackendManager.getInstance().isPaymentEnabled();
        // Without AUTHORIZATION, payment needs pretix3PagePayment, a valid session and
        // checkedFeatures other than "none". When the first two hold, checkedFeatures is
        // dereferenced and must not be null.
        if (available && authType != MobileShopAuthType.AUTHORIZATION
                && (!pretix3PagePayment || !BackendManager.hasValidSession() || checkedFeatures.equals(
                "none"))) {
            // without authorization, payment needs a valid session and checked features
            available = false;
        }

        // Conditional validations

        // restriction by shopping cart
        PricedCart cart = cartPriceResponse.getCart();
        if (available) {
            if (BackendManager.getInstance().isGroupingEnabled()) {
                // with grouping, only an empty cart or a single matching item is allowed
                int items = cart.getCartProducts().size();
                // Example with grouping: 0 items allows payment. 1 item allows it only if it is
                // productId. 2 or more items block it.
                available = (items <= 0); // empty cart: no restriction
                available = available || (items <= 1 && cart.findProduct(productId) != null);
            } else {
                // This branch is reached only while available is already true, so the assignment
                // cannot re-enable a rejected payment.
                available = true; // no cart constraints
            }
        }

        // check for blocked cart, must not be blocked
        available = available && !cartPriceResponse.getCart().isBlocked();

        // check whether the price response allows payment
        available = available && !cartPriceResponse.isNotPayable();

        // done
        return available;
    }

}
