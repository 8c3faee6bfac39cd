/*
 * Callback that hands over the product picked for a zone selection.
 */
package de.rendavia.mticket.view;

import de.rendavia.mticket.model.product.Product;

public interface FieldZoneListener {
    void onZoneSelected(Product product);
}
