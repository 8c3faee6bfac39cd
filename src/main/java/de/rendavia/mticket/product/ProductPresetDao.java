/*
 * Stores and loads ProductPreset rows in the product_presets table on top of SqlitePeer.
 * toContentValues flattens a preset into its identifier and a JSON copy of its cart product.
 * findPreset queries by identifier and rebuilds the preset with the same shared Gson instance. The
 * table-name and key-column overrides tell the base class where these values go. Queries run on
 * the db handle inherited from the base class.
 */
package de.rendavia.mticket.product;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.ProductPreset;

public final class ProductPresetDao extends SqlitePeer {

    /**
     * Primary key of the preset table, exposed for the key override and for the lookup in
     * findPreset.
     */
    public static final String identifierColumn = ProductPresetColumn.IDENTIFIER.columnName;

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        ProductPreset preset = (ProductPreset) o;
        // A null preset puts nothing, so the caller gets its values back unchanged.
        if (preset != null) {
            values.put(ProductPresetColumn.IDENTIFIER.columnName, preset.getIdentifier());
            // The cart product is kept as one JSON text column and parsed back into a CartProduct
            // in findPreset.
            String cartProductJson = GsonProvider.getGson().toJson(preset.getCartProduct());
            values.put(ProductPresetColumn.CART_PRODUCT.columnName, cartProductJson);
        }
        return values;
    }

    public ProductPresetDao(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return identifierColumn;
    }

    /**
     * Finds a {@link ProductPreset} by identifier
     * @param identifier
     * @return The {@link ProductPreset} or null if none found
     */
    public final ProductPreset findPreset(String identifier) {
        // The identifier is bound as a parameter; String.valueOf turns a null identifier into the
        // text "null".
        Cursor cursor = db.query("product_presets", null, identifierColumn + " = ?",
                new String[]{String.valueOf(identifier)}, null, null, null);
        ProductPreset productPreset = null;
        try {
            // Each matching row replaces the previous result, so the preset from the last row read
            // is returned, or null when nothing matched.
            while (cursor.moveToNext()) {
                productPreset = new ProductPreset();
                productPreset.setIdentifier(cursor.getString(cursor
                        .getColumnIndex(ProductPresetColumn.IDENTIFIER.columnName)));
                String jsonString = cursor.getString(cursor
                        .getColumnIndex(ProductPresetColumn.CART_PRODUCT.columnName));
                CartProduct cartProduct = GsonProvider.getGson().fromJson(jsonString, CartProduct.class);
                productPreset.setCartProduct(cartProduct);
            }
        } finally {
            cursor.close();
        }
        return productPreset;
    }

    @Override
    protected final String getTableName() {
        return "product_presets";
    }
}
