package de.rendavia.mticket.request.categories;

import java.util.List;

import de.rendavia.mticket.model.category.CategoryNode2;

/**
 * The category tree of a product sync ({"categories": [...]}); stored as JSON under
 * MobileShopPrefKey.CATEGORIES_TREE. GsonProvider's CategoriesResponseAdapter reads and writes it.
 */
public class CategoriesResponse {
    private final List<CategoryNode2> categories;

    public CategoriesResponse(List<CategoryNode2> categories) {
        this.categories = categories;
    }

    public List<CategoryNode2> getCategories() {
        return categories;
    }
}
