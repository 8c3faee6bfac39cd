/*
 * Shows a voucher entry of the shopping cart as a summary field and removes it on long press. For
 * a removable field, a confirmation dialog is shown. Confirming removes the voucher with this
 * field's model id from the cart price request of the enclosing cart fragment, then notifies the
 * layout field.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.view.LayoutFieldView;


/**
 * Field view to represent voucher in shopping cart
 */
public final class CartVoucherFieldView extends SummaryFieldView {

    public CartVoucherFieldView(final LayoutFieldView layoutField) {
        super(layoutField);
    }

    /**
     * long click to remove cart item
     */
    @Override
    public final boolean onLongClick(final View v) {
        if (isRemovable()) {
            // The price request is fetched before the dialog opens and is captured by the button
            // listener. Unlike product removal, there is no cart-enabled check and no tracking
            // here.
            final CartPriceRequestBody priceRequest = ((BaseCartFragment) getLayoutField().getBlock().getFragment()).getCartContextProvider().getCartContext().getCartPriceRequestBody();
            new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_cart_remove_voucher_title).setMessage(getContext().getResources().getString(R.string.dialog_cart_remove_voucher)).setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    priceRequest.getCart().removeVoucher(getLayoutField().getModel().getFieldId());
                    getLayoutField().notifyChanged();
                }
            }).setNegativeButton(R.string.dialog_cancel, null).show();
            return true;
        } else {
            return false;
        }
    }
}
