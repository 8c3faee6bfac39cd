package de.rendavia.mticket.services.widget;

import de.rendavia.mticket.model.product.Product;

import java.util.List;

/**
 * Receives the top sellers {@link TopSellerAsyncTask} found, on the main thread.
 */
public interface TopSellerCallback {
    void onTopSellerLoaded(List<Product> products);
}
