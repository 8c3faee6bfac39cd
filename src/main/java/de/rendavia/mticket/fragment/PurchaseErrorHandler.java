/*
 * Decides how a failed purchase is handled. handleError first notifies the listener, then shows a
 * retry or cancel dialog for status codes 1, 3 and 500 (or for any code once a retry has started),
 * and passes every other code to onUnhandledError. Choosing retry marks the handler as retrying
 * and clears the confirmed-purchase flag. It then runs the retry through the listener no sooner
 * than 10 seconds after the cart's purchase timestamp. isDialogShowing reports on the most
 * recently shown dialog.
 */
package de.rendavia.mticket.fragment;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;


import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;

/**
 * Simple handler class for unhandled server errors on purchases.
 */

public final class PurchaseErrorHandler {
    final PurchaseRetryListener listener;
    private AlertDialog dialog;
    final CartContextProvider purchaseInfo;
    final Context context;
    /**
     * Only ever set to true here, so after the first retry every later error reopens the dialog,
     * whatever its status code.
     */
    boolean retrying = false;

    public PurchaseErrorHandler(Context context, CartContextProvider purchaseInfo, PurchaseRetryListener listener) {
        this.context = context;
        this.purchaseInfo = purchaseInfo;
        this.listener = listener;
    }
    public final void handleError(HttpResponseStatus errodCode, final Cart cart) {
        if (listener != null) {
            listener.onStartingErrorHandling();
        }

        // show the error dialog again if we are currently retrying and have another error
        if (retrying) {
            showErrorDialog(cart);
            return;
        }

        // try to find a generic handler
        switch (errodCode.getStatusCode()) {
            // special errors: status codes 1, 3 and 500 suggest that there was a connection problem.
            case 1:
            case 3:
            case 500:
                showErrorDialog(cart);
                break;
            // errors not handled so far
            default:
                // The null check matters because the constructor accepts a null listener. Without
                // it an unhandled code would throw here.
                if (listener != null) {
                    listener.onUnhandledError(errodCode);
                }

        }
    }

    /**
     * Each call builds and shows a new dialog and replaces the stored reference, so
     * isDialogShowing only reflects the most recent dialog.
     */
    private void showErrorDialog(final Cart cart) {
        // show it by handling the error generically
        String errorTitle = context.getString(R.string.error_network_unreachable_title);
        final String errorMessage = context.getString(R.string.error_network_buy_timeout);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(errorTitle);
        dialogBuilder.setMessage(errorMessage);
        dialogBuilder.setPositiveButton(R.string.error_network_buy_timeout_retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogCat.i("PurchaseErrorHandler", "retryPurchase()");
                        retrying = true;
                        listener.onPrePurchaseRetry();
                        // check how long the user has to wait
                        long purchaseTimestamp = cart.getPurchaseTimestamp();
                        // The confirmed flag is cleared before the retry so that the session does
                        // not report the earlier attempt as confirmed.
                        MobileShopSession.setConfirmedPurchase(context, false);
                        long now = System.currentTimeMillis();

                        BackendManager.getInstance();
                        // a retry is possible 10 seconds after the purchase at the earliest
                        long waitUntil = purchaseTimestamp + 10000L;

                        // Example: a purchase at time T and a retry tapped at T+4000 ms gives
                        // waitUntil T+10000. Because now is not later than waitUntil, the retry is
                        // posted with a delay of about 6000 ms. At exactly T+10000 the delay
                        // branch is taken with a delay near zero.
                        if (now > waitUntil) {
                            listener.onExecutePurchaseRetry(purchaseInfo, cart);
                        } else {
                            BackendManager.getInstance();
                            long waitTime = waitUntil - System.currentTimeMillis();

                            // create a handler to post the runnable to
                            Handler retryHandler = new Handler();
                            retryHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onExecutePurchaseRetry(purchaseInfo,
                                                    cart);
                                        }
                                    },
                                    waitTime
                            );
                        }
                    }
                });
        dialogBuilder.setNegativeButton(R.string.error_network_buy_timeout_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onPurchaseCanceled();
                    }
        });
        // Non-cancelable, so the dialog can only be left through retry or cancel, and the listener
        // always hears which one was chosen.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.show();
        // tracking
        TrackerRegistry.getInstance().trackErrorEvent("global",
                errorMessage);
    }

    public final boolean isDialogShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }
}
