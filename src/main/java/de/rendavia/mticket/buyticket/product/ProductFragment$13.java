/*
 * Dialog click listener that holds the product fragment but does nothing when its button is
 * pressed.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

final class ProductFragment$13 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ProductFragment$13(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
