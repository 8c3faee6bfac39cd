package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.model.product.ProductHolder;
import de.rendavia.mticket.model.product.RelationProductRequest;
import de.rendavia.mticket.request.ApiRequest;

/**
 * Loads a relation's (external) product with its form: POSTs the RelationProductRequest to the
 * backend's "products/relation" and reads the ProductHolder.
 */
public final class ProductRequest extends ApiRequest<ProductHolder> {
    private final RelationProductRequest body;

    public ProductRequest(Context context, RelationProductRequest body) {
        super(context, "POST", "products/relation", ProductHolder.class);
        this.body = body;
    }

    @Override
    protected Object getBody() {
        return body;
    }
}
