package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.product.category.CategoryTreeNode;

interface BindableHolder {
    /**
     * Called from onBindViewHolder for every row. The listener passed in is the adapter.
     */
    void bind(ItemClickListener listener, CategoryTreeNode item);
}
