package de.rendavia.mticket.fragment;

import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * The screen that runs a purchase, told by PurchaseErrorHandler how a failed buy request goes on.
 */
public interface PurchaseRetryListener {
    /** Error handling starts: take down progress and enable navigation. */
    void onStartingErrorHandling();

    /** An error that PurchaseErrorHandler does not handle itself. */
    void onUnhandledError(HttpResponseStatus status);

    /** The user chose to retry; called before the wait for the retry. */
    void onPrePurchaseRetry();

    /** Sends the buy request again. */
    void onExecutePurchaseRetry(CartContextProvider cartContextProvider, Cart buyBody);

    /** The user gave up the purchase. */
    void onPurchaseCanceled();
}
