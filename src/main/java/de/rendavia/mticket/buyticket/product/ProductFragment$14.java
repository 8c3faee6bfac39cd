/*
 * Request callback for adding the product to a cart. On success it records the returned cart id
 * under the product key in both cart and price storage. It then notifies the fragment and adds the
 * cart product at the captured index. When it stops, it re-enables the purchase buttons.
 */
package de.rendavia.mticket.buyticket.product;

import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.model.cartresponse.AddToCartResult;

import app.timetable.ErrorListener;

final class ProductFragment$14 extends RequestTask {
    final ProductFragment fragment;
    final int index;

    ProductFragment$14(ProductFragment productFragment, ErrorListener requestSource, int i) {
        super(requestSource);
        this.fragment = productFragment;
        this.index = i;
    }

    @Override
    protected final void deliverResult(Object obj) {
        AddToCartResult addToCartResult = (AddToCartResult) obj;
        // The same cart id goes into both stores, so later cart and price lookups for this product
        // refer to one cart.
        this.fragment.cartStorage.edit().forKey(this.fragment.productKey).put(addToCartResult.getCart().getCartId());
        this.fragment.priceStorage.edit().forKey(this.fragment.productKey).put(addToCartResult.getCart().getCartId());
        ProductFragment.onCartUpdated(this.fragment);
        ProductFragment.addCartProduct(this.fragment, this.fragment.cartProduct, this.index);
    }

    @Override
    protected final void onStopped() {
        // secondaryButton may be absent, so only addToCartButton is re-enabled unconditionally.
        this.fragment.addToCartButton.setEnabled(true);
        if (this.fragment.secondaryButton != null) {
            this.fragment.secondaryButton.setEnabled(true);
        }
        super.onStopped();
    }
}
