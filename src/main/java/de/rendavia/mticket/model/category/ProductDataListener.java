package de.rendavia.mticket.model.category;

import java.util.List;

/**
 * Receives the category tree that CategoryTreeLoader read from the stored product sync.
 */
public interface ProductDataListener {
    void onCategoriesLoaded(List<CategoryNode2> categories);
}
