package de.rendavia.mticket.model.product;

import de.rendavia.mticket.model.cart.CartProduct;

/**
 * Field values prepared for a product (by identifier), kept in the product_presets table.
 */
public class ProductPreset {
    private String identifier;
    private CartProduct cartProduct;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public CartProduct getCartProduct() {
        return cartProduct;
    }

    public void setCartProduct(CartProduct cartProduct) {
        this.cartProduct = cartProduct;
    }
}
