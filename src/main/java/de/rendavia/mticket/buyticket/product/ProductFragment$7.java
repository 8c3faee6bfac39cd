/*
 * Dialog listener that, on any click, pops the product fragment's back stack.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

final class ProductFragment$7 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ProductFragment$7(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.getEosFragmentManager().popBackStack();
    }
}
