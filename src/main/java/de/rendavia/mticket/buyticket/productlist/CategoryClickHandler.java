package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.category.core.Category;

/**
 * Told when the product list opens a category (category null and isProduct true when a product
 * was tapped instead).
 */
public interface CategoryClickHandler {
    void onCategorySelected(Category category, boolean isProduct);
}
