package de.rendavia.mticket.request.cart;

import android.app.Activity;
import android.content.Context;

import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartPriceResponse;
import de.rendavia.mticket.request.ApiRequest;

/**
 * The live price: POSTs the cart to the backend's "cart/price" and reads back its priced form.
 * The auth mode tells the backend how the customer goes on: -1 only price, the form still has
 * errors; 0 as the session is; 2 anonymous; 3 after a login with credentials; 4 after a
 * T-Connect authorization.
 */
public final class CartPriceRequest extends ApiRequest<CartPriceResponse> {
    private final CartPriceRequestBody body;
    /** A screen's request: the screens share one cart. */
    private final boolean fromScreen;

    private CartPriceRequest(Context context, CartPriceRequestBody body, int authMode) {
        super(context, "POST", "cart/price?auth_mode=" + authMode, CartPriceResponse.class);
        this.body = body;
        this.fromScreen = context instanceof Activity;
    }

    public static CartPriceRequest create(Context context, CartPriceRequestBody body, int authMode) {
        return new CartPriceRequest(context, body, authMode);
    }

    @Override
    protected Object getBody() {
        return body;
    }

    /**
     * The answer's customer part tells the body, and for a screen's request the shared cart's body
     * that its later requests copy, whether the cart may be bought without an account.
     */
    @Override
    protected CartPriceResponse parseResult(String json) {
        CartPriceResponse answer = super.parseResult(json);
        if (answer != null && answer.getCustomer() != null) {
            boolean allowed = answer.getCustomer().isAnonymousAllowed();
            body.getCustomer().setAnonymousAllowed(allowed);
            if (fromScreen) {
                CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody().getCustomer().setAnonymousAllowed(allowed);
            }
        }
        return answer;
    }
}
