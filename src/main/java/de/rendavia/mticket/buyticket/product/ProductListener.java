package de.rendavia.mticket.buyticket.product;

/**
 * Receives the outcome of a product request that a RequestTask runs for it.
 *
 * @param <T> the request's result type
 */
public interface ProductListener<T> {
    /** The product (a ProductHolder) arrived. */
    void onProductLoaded(Object product);

    /** The request ended without a product. */
    void onLoadFinished();
}
