package de.rendavia.mticket.model.product;

/**
 * The backend's answer to a product request: the product with its form.
 */
public class ProductHolder {
    private Product product;

    public Product getProduct() {
        return product;
    }
}
