/*
 * Dialog click listener that discards the stored cart entry for the product and re-adds a freshly
 * built cart product at the index captured when the listener was created.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

import de.rendavia.mticket.model.cart.CartProduct;

final class ProductFragment$11 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;
    final int index;

    ProductFragment$11(ProductFragment productFragment, int i) {
        this.fragment = productFragment;
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The cart id stored under productKey is removed first, so the product is added without
        // the old cart.
        this.fragment.cartStorage.edit().forKey(this.fragment.productKey).remove();
        CartProduct cartProduct = this.fragment.createCartProduct(false);
        cartProduct.clearCartState();
        cartProduct.clearPriceState();
        ProductFragment.addCartProduct(this.fragment, cartProduct, this.index);
    }
}
