/*
 * Dialog listener that closes the dialog and, when the fragment's finishOnDismiss flag is set,
 * also pops the fragment from the back stack.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

final class ProductFragment$4 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;

    ProductFragment$4(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (this.fragment.finishOnDismiss) {
            this.fragment.getEosFragmentManager().popBackStack();
        }
    }
}
