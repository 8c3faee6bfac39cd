/*
 * Shows one product line of the shopping cart as a summary field. Tapping it parses the field's
 * "identifier" content into a ProductIdentifier and opens a ProductFragment for that product. A
 * long press asks for confirmation, but only when the cart is enabled and the field is removable.
 * Confirming looks up the product by field id in the cart price request of the enclosing cart
 * fragment, tracks a removal event if the product is found, removes it, and notifies the layout
 * field.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonElement;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.cart.CartPriceRequestBody;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.tracking.TrackingProduct;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;


public final class CartProductFieldView extends SummaryFieldView {

    public CartProductFieldView(final LayoutFieldView layoutField) {
        super(layoutField);
    }

    @Override
    protected final void onFieldSelected(final BaseFieldHolder holder) {
        // The "identifier" entry of the attribute content is turned into a ProductIdentifier with
        // the shared Gson instance. It is handed to the product screen together with this cart
        // entry's field id.
        JsonElement identifierEl = getAttribute().getContent().get("identifier");
        ProductIdentifier identifier = GsonProvider.getGson().fromJson(identifierEl, ProductIdentifier.class);

        ProductFragment productFragment = new ProductFragment(identifier, getAttribute().getFieldId());

        BackendManager.getInstance();
        showFragment(productFragment, "ProductFragment");
    }

    /**
     * long click to remove cart item
     */
    @Override
    public final boolean onLongClick(final View v) {

        // When the cart is disabled or the field is not removable, false is returned, so the long
        // press is not consumed and no dialog appears.
        if (BackendManager.getInstance().isCartEnabled() && isRemovable()) {
            // confirmation dialog
            new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_cart_remove_product_title).setMessage(getContext().getString(R.string.dialog_cart_remove_product, getAttribute().getName())).setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // The cart is looked up when the button is pressed, through the hosting
                    // fragment. That fragment must be a BaseCartFragment or this cast throws a
                    // ClassCastException.
                    CartPriceRequestBody priceRequest = ((BaseCartFragment) getLayoutField().getBlock().getFragment()).getCartContextProvider().getCartContext().getCartPriceRequestBody();
                    CartProduct item = priceRequest.getCart().findProduct(getAttribute().getFieldId());
                    // Tracking is skipped when no product with this field id is in the cart, but
                    // the removal below still runs.
                    if (item != null) {
                        TrackerRegistry.getInstance().trackCartEvent(
                                getContext().getString(R.string.tickeos_tracking_remove_product_from_cart),
                                TrackingProduct.getTrackingProduct(item, getContext()));
                    }
                    priceRequest.getCart().removeProduct(getAttribute().getFieldId());
                    // The layout field is told that its data changed only after the product has
                    // left the cart.
                    getLayoutField().notifyChanged();
                }
            }).setNegativeButton(R.string.dialog_cancel, null).show();
            return true;
        } else {
            return false;
        }
    }
}
