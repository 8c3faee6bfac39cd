/*
 * Runnable that, when run, asks the product fragment to refresh its product; it keeps no other
 * state.
 */
package de.rendavia.mticket.buyticket.product;

final class ProductFragment$1 implements Runnable {
    final ProductFragment fragment;

    ProductFragment$1(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public final void run() {
        this.fragment.refreshProduct();
    }
}
