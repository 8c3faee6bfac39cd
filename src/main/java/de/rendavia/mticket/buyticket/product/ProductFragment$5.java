/*
 * Focus listener for a dialog's input view: when the view gains focus, it sets the dialog window's
 * soft-input mode; losing focus leaves the mode unchanged.
 */
package de.rendavia.mticket.buyticket.product;

import android.app.Dialog;
import android.view.View;

final class ProductFragment$5 implements View.OnFocusChangeListener {
    final ProductFragment fragment;
    final Dialog val$dialog;

    ProductFragment$5(ProductFragment productFragment, Dialog dialog) {
        this.fragment = productFragment;
        this.val$dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.val$dialog.getWindow().setSoftInputMode(5);
        }
    }
}
