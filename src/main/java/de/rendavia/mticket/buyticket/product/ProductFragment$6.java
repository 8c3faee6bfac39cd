/*
 * Dialog listener that keeps the string captured at creation and, on click, passes it to the
 * fragment's applyValidityInput, ignoring which button was pressed.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

final class ProductFragment$6 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;
    final String val$value;

    ProductFragment$6(ProductFragment productFragment, String str) {
        this.fragment = productFragment;
        this.val$value = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProductFragment.applyValidityInput(this.fragment, this.val$value);
    }
}
