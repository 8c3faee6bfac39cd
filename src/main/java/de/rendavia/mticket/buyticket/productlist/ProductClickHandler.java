package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.category.ProductNode;

/**
 * Told when a product of the product list is tapped.
 */
public interface ProductClickHandler {
    void onProductSelected(ProductNode product);
}
