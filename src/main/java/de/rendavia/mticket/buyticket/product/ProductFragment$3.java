/*
 * Dialog confirm listener for a text input. When the text is valid, it closes the dialog and saves
 * the text. When the text is invalid, it shows the invalid value instead.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;
import android.widget.EditText;

final class ProductFragment$3 implements DialogInterface.OnClickListener {
    final ProductFragment fragment;
    final EditText val$input;

    ProductFragment$3(ProductFragment productFragment, EditText editText) {
        this.fragment = productFragment;
        this.val$input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Without an attached activity the input is not read; the dialog is just closed and, if
        // finishOnDismiss is set, the fragment is popped.
        if (this.fragment.getActivity() == null) {
            dialogInterface.dismiss();
            if (this.fragment.finishOnDismiss) {
                this.fragment.getEosFragmentManager().popBackStack();
                return;
            }
            return;
        }
        String text = this.val$input.getText().toString();
        if (ProductFragment.isValidInput(this.fragment, text)) {
            dialogInterface.dismiss();
            ProductFragment.saveInput(this.fragment, text);
            if (this.fragment.finishOnDismiss) {
                this.fragment.getEosFragmentManager().popBackStack();
                return;
            }
            return;
        }
        // Invalid text is neither saved nor dismissed here; the fragment shows it as invalid.
        ProductFragment.showInvalidInput(this.fragment, text);
    }
}
