package de.rendavia.mticket;

import android.content.Context;

import java.util.List;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.product.TicketProductDao;

/**
 * Finds the stored product the host means by a product code: the first one on sale for the timetable whose ticket
 * matching name is the code.
 */
public final class SimpleProductLookup {

    private final Variant variant;

    public SimpleProductLookup(Context context, String identifier) {
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        try {
            List<Product> found = new TicketProductDao(context, databaseProvider).findSaleableProducts(identifier, null);
            variant = found.isEmpty() ? null : new Variant(found.get(0));
        } finally {
            databaseProvider.close();
        }
    }

    public boolean isLocal() {
        return variant != null;
    }

    public boolean isPurchaseable() {
        return variant != null && variant.product.isPurchasable();
    }

    public Product getProduct() {
        return variant == null ? null : variant.product;
    }

    /** The product found for the code, null if none. */
    public Variant getVariant() {
        return variant;
    }

    /**
     * The product a code stands for.
     */
    public static final class Variant {
        private final Product product;

        Variant(Product product) {
            this.product = product;
        }

        /** A new cart entry of the product, opened from the timetable. */
        public CartProduct getCartProduct() {
            CartProduct cartProduct = new CartProduct();
            cartProduct.setIdentifier(product.getProductIdentifier());
            cartProduct.setOrigin("timetable");
            return cartProduct;
        }
    }
}
