package de.rendavia.mticket;

import android.content.Context;

import java.util.List;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.product.TicketProductDao;

/**
 * Finds the stored product the host means by a {@link TickeosLibraryProduct}: one on sale for the timetable whose
 * ticket matching name is the TMS product id, of the owner's company role if the host names one.
 */
public final class LocalProductLookup {

    private final Product product;

    public LocalProductLookup(Context context, TickeosLibraryProduct libraryProduct) {
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        try {
            List<Product> found = new TicketProductDao(context, databaseProvider)
                    .findSaleableProducts(libraryProduct.getProductIdentifier(), libraryProduct.getOwnerIdentifier());
            product = found.isEmpty() ? null : found.get(0);
        } finally {
            databaseProvider.close();
        }
    }

    /** Whether the shop holds the product. */
    public boolean isLocal() {
        return product != null;
    }

    /** Whether the product can be bought now. */
    public boolean isPurchaseable() {
        return product != null && product.isPurchasable();
    }

    public Product getProduct() {
        return product;
    }

    /** The stored product whose attributes the cart entry carries. */
    public Product getProductInstance() {
        return product;
    }
}
