package de.rendavia.mticket.model.cart;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A product a voucher can be redeemed for.
 */
public class ProductItem {
    private ProductIdentifier product_identifier;

    public ProductIdentifier getProductIdentifier() {
        return product_identifier;
    }
}
