package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.category.CategoryNode2;

import java.util.List;

/**
 * Receives the category tree that ProductLoadTask reads from the stored catalogue.
 */
public interface ProductLoadListener {
    /** Called before the tree is read. */
    void onProductLoadStarted();

    void onProductsLoaded(List<CategoryNode2> products);
}
