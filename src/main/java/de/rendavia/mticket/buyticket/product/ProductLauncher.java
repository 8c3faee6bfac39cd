/*
 * Opens the product screen for a product node based on the next action of its base product. An
 * external product gets an ExternalProductFragment with the product identifier, the external
 * identifier serialized to JSON and origin "direct". A Tickeos product gets a plain
 * ProductFragment with the identifier and origin. Any other action shows an error dialog, and a
 * chosen fragment receives the bundle as its arguments.
 */
package de.rendavia.mticket.buyticket.product;

import app.timetable.R;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.category.ProductNode;
import de.rendavia.mticket.model.category.core.NextAction;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.tracking.TrackerRegistry;


public final class ProductLauncher {

    public static void openProduct(ProductNode productNode, @NonNull TickeosActivity activity, String screen) {
        NextAction nextAction = productNode.getBaseProduct().getNextAction();
        Bundle args = new Bundle();

        String action = nextAction.getAction();
        ProductIdentifier identifier = productNode.getProductIdentifier();
        // The list-item event is tracked before the action is checked, so unknown actions are
        // tracked too.
        TrackerRegistry.getInstance().trackListItemEvent(screen, null);
        // A switch on a String throws NullPointerException if the action is null.
        switch (action) {
            case "PRODUCT_EXTERNAL": {
                ExternalProductIdentifier externalIdentifier = new ExternalProductIdentifier(nextAction.getParams().getRef(), nextAction.getParams().getPath(), nextAction.getParams().getService());
                // Both product cases set the same identifier and origin keys; only the external
                // case adds the JSON identifier built from the action's ref, path and service.
                args.putString("product_identifier", identifier.getIdentifier());
                args.putString(ProductFragment.EXTERNAL_IDENTIFIER_KEY, GsonProvider.getGson().toJson(externalIdentifier));
                args.putString("origin", "direct");
                showProductFragment(args, new ExternalProductFragment(), activity);
                break;
            }

            case "PRODUCT_TICKEOS": {
                args.putString("product_identifier", identifier.getIdentifier());
                args.putString("origin", "direct");
                showProductFragment(args, new ProductFragment(), activity);
                break;
            }

            default: {
                ErrorDialog.buildErrorDialogWithResId(activity, R.string.unkown_next_action).show();
                break;
            }
        }
    }

    private static void showProductFragment(Bundle args, @NonNull Fragment fragment, @NonNull TickeosActivity activity) {
        fragment.setArguments(args);
        // Both fragment types are shown under the same tag.
        activity.getEosFragmentManager().showFragment(fragment, "ProductFragment");
    }
}
