package de.rendavia.mticket.request.buy;

import android.content.Context;

import de.rendavia.mticket.model.buy.Cart;
import de.rendavia.mticket.model.buy.ProductBuyInfo;
import de.rendavia.mticket.request.ApiRequest;

/**
 * POST purchase: buys the cart with the form data and payment of the buy request.
 */
public class BuyRequestCall extends ApiRequest<ProductBuyInfo> {
    private final Cart cart;
    private boolean showProgress = true;

    public BuyRequestCall(Context context, Cart cart) {
        super(context, "POST", "purchase", ProductBuyInfo.class);
        this.cart = cart;
    }

    /** The purchase screens show their own progress and pass false. */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected Object getBody() {
        return cart;
    }
}
