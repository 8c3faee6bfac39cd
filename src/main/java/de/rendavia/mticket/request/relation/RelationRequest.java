package de.rendavia.mticket.request.relation;

import android.content.Context;

import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.request.ApiRequest;

/**
 * Announces a cart product that needs a relation's check (ticket inspection products) to the
 * backend: POSTs it to "cart/relation"; the answer carries nothing the app reads.
 */
public final class RelationRequest extends ApiRequest<Object> {
    private final CartProduct product;

    public RelationRequest(Context context, CartProduct product) {
        super(context, "POST", "cart/relation", Object.class);
        this.product = product;
    }

    @Override
    protected Object getBody() {
        return product;
    }
}
