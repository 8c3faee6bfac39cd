/*
 * Lets the adapter bind any row holder to a node and click listener.
 */
package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.category.CategoryNode2;

interface BindableHolder {
    void bind(ItemClickListener listener, CategoryNode2 item);
}
