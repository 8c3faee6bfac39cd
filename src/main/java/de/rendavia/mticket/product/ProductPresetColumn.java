/*
 * Names the two columns of the product_presets table: the identifier and the serialized cart
 * product.
 */
package de.rendavia.mticket.product;

public enum ProductPresetColumn {
    IDENTIFIER("identifier"),
    CART_PRODUCT("cart_product");

    public String columnName;

    private ProductPresetColumn(String columnName) {
        this.columnName = columnName;
    }
}
