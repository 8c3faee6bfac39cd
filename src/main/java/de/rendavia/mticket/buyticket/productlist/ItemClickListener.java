package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.category.CategoryNode2;

/**
 * Told when a row of the product list (a category or a product) is tapped.
 */
public interface ItemClickListener {
    void onItemClick(CategoryNode2 item);
}
