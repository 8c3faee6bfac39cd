package de.rendavia.mticket.helper;

import android.content.Context;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.tracking.TrackerRegistry;

/**
 * Errors of the cart and purchase screens that concern the cart itself. A refused session (401)
 * ends the login: the cart's payment and login state are dropped, the user is told, and the
 * screens go back to the start. Every other error is left to the caller.
 */
public final class ErrorHandler {
    private final Context context;
    private final FragmentNavigator navigator;
    private final CartContextProvider cartContextProvider;

    public ErrorHandler(Context context, FragmentNavigator navigator, CartContextProvider cartContextProvider) {
        this.context = context;
        this.navigator = navigator;
        this.cartContextProvider = cartContextProvider;
    }

    /**
     * @return true when the error was handled here
     */
    public boolean handleError(HttpResponseStatus status) {
        if (status.getStatusCode() != 401) {
            return false;
        }
        MobileShopSession.logout(context);
        CartContext cart = cartContextProvider.getCartContext();
        cart.setPayment(null);
        cart.setAuthType(null);
        cart.setLoginAccepted(false);
        ErrorDialog.buildErrorDialog(context, status).show();
        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(context, status, null).toString());
        navigator.clearBackStack();
        return true;
    }
}
