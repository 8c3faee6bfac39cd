/*
 * Stores and loads CreditEntry objects in the credit table through the generic peer base, which
 * builds the SQL from the hooks overridden here. When a backend key is given, every query and
 * delete adds a backend = ? condition, and every insert writes that key into the row. With a null
 * key, reads cover all backends and any insert throws.
 */
package de.rendavia.mticket.credit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.NextSqlitePeer;
import de.rendavia.mticket.model.credit.CreditEntry;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.List;

public final class CreditPeer extends NextSqlitePeer {

    private static final String[] columns = {
            "_ID",
            "product_identifier",
            "name",
            "desc",
            "credit_text"
    };

    /**
     * Backend whose rows this peer reads and writes; null makes the peer read-only across all
     * backends.
     */
    private String backendKey;

    public CreditPeer(Context context, DatabaseProvider databaseProvider, String backendKey) {
        super(context, databaseProvider);
        this.backendKey = backendKey;
    }

    @NonNull
    @Override
    protected String getTableName() {
        return "credit";
    }

    @NonNull
    @Override
    protected String getPrimaryKeyColumn() {
        return "_ID";
    }

    @NonNull
    @Override
    protected String[] getAllColumns() {
        return columns;
    }

    /**
     * Adds the backend filter with its bound argument. With a null key nothing is appended and
     * null is returned, so the base query runs without a backend filter.
     */
    @Override
    protected String[] appendConstraints(StringBuilder where) {
        String[] whereArgs = null;
        if (backendKey != null) {
            appendAnd(where).append("backend = ?");
            whereArgs = new String[]{backendKey};
        }
        return whereArgs;
    }

    /**
     * The id is written straight into the SQL rather than as a placeholder, so no arguments are
     * returned; e.g. id 42 after the base's "_ID = " gives "_ID = 42".
     */
    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder where, Object o) {
        CreditEntry creditEntry = (CreditEntry) o;
        where.append(creditEntry.getId());
        return null;
    }

    /**
     * Fills the base's IN (...) list by appending each id and a comma, then cutting the last
     * comma: ids 4 and 7 give "4,7". The base calls this only for two or more items.
     */
    @Override
    protected String[] appendPrimaryKeyList(@NonNull StringBuilder where, @NonNull List objects) {
        List<CreditEntry> entries = (List<CreditEntry>) objects;
        for (CreditEntry entry : entries) {
            where.append(entry.getId());
            where.append(",");
        }
        where.setLength(where.length() - 1);
        return null;
    }

    /**
     * Insert-side counterpart of appendConstraints, so inserted rows belong to the same backend
     * that queries filter on.
     */
    @Override
    protected void addConstraints(ContentValues values) {
        if (backendKey == null) {
            throw new UnsupportedOperationException("Only queries allowed when backend == null");
        } else {
            values.put("backend", backendKey);
        }
    }

    @Override
    protected void addItemValues(ContentValues values, Object o) {
        CreditEntry creditEntry = (CreditEntry) o;
        values.put("product_identifier", creditEntry.getProductIdentifier().getIdentifier());
        values.put("name", creditEntry.getName());
        values.put("desc", creditEntry.getDescription());
        values.put("credit_text", creditEntry.getCreditText());
    }

    /**
     * The product_identifier column is parsed as JSON with the shared Gson instance. The backend
     * column is not read back because it is not in columns.
     */
    @Override
    protected Object createItem(Cursor cursor) {
        String productIdentifierJson = cursor.getString(cursor.getColumnIndex("product_identifier"));
        ProductIdentifier productIdentifier = GsonProvider.getGson().fromJson(productIdentifierJson, ProductIdentifier.class);

        return new CreditEntry(cursor.getLong(cursor.getColumnIndex("_ID")),
                productIdentifier,
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("desc")),
                cursor.getString(cursor.getColumnIndex("credit_text")));
    }
}
