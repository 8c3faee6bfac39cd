/*
 * Leaf of the category tree: holds a ProductIdentifier and, once
 * CategoryTreeUtils.attachBaseProducts has matched it against a product list, the matching
 * Product.
 */
package de.rendavia.mticket.model.category;

import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;

public class ProductNode implements CategoryNode2 {
    private Product baseProduct;
    private ProductIdentifier productIdentifier;

    public ProductNode(ProductIdentifier productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public final ProductIdentifier getProductIdentifier() {
        return this.productIdentifier;
    }

    /**
     * Package-private, so only code in this package, such as attachBaseProducts, can set it.
     */
    final void setBaseProduct(Product product) {
        this.baseProduct = product;
    }

    /**
     * Null until a match has been attached.
     */
    public final Product getBaseProduct() {
        return this.baseProduct;
    }
}
