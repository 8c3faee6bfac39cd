/*
 * Inner node of the category tree: pairs a Category with an ordered child list that may mix
 * further CategoryNode and ProductNode entries, which CategoryTreeUtils walks recursively.
 */
package de.rendavia.mticket.model.category;

import de.rendavia.mticket.model.category.core.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryNode implements CategoryNode2 {
    private Category category;
    private List<CategoryNode2> items = new ArrayList();

    public CategoryNode(Category category) {
        this.category = category;
    }

    public final void addItems(List<CategoryNode2> list) {
        this.items.addAll(list);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change the tree.
     */
    public final List<CategoryNode2> getItems() {
        return this.items;
    }

    public final Category getCategory() {
        return this.category;
    }
}
