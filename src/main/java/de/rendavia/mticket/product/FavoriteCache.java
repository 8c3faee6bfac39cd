/*
 * Stores favorites in the SQLite table "favorite", scoping name checks, listing, position
 * numbering and cleanup to the key of the current backend from BackendManager. The TableCache
 * hooks it overrides supply the table name, primary key, position column, next position, id string
 * and row values for a FavoriteItem. readFavorite rebuilds FavoriteItem objects from rows for
 * getAll and getById. notifyChanged is a separate static signal that listeners can register for.
 */
package de.rendavia.mticket.product;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.TableCache;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.ArrayList;

public class FavoriteCache extends TableCache
{

    /**
     * Primary key column name, shared by getPrimaryKeyColumn, readFavorite and toContentValues so
     * that reads and writes use the same column.
     */
    public static final String idColumn = FavoriteColumn.FAVORITE_ID.columnName;
    /**
     * Action sent by notifyChanged, for example
     * "de.rendavia.mticket.product.FavoriteCache.CHANGE". Receivers must register for this exact
     * string.
     */
    public static final String changeAction = FavoriteCache.class.getName() + ".CHANGE";

    @Override
    protected final String getPositionColumn()
    {
        // Column holding each favorite's position; getAll sorts by it in ascending order.
        return FavoriteColumn.FAVORITE_ORDER.columnName;
    }

    @Override
    protected final String getPrimaryKeyColumn()
    {
        return idColumn;
    }

    @Override
    protected final int nextPosition()
    {
        // The maximum covers only rows of the current backend, so each backend numbers its
        // favorites on its own; with a highest position of 4 the next position is 5.
        String query = "SELECT MAX(" + FavoriteColumn.FAVORITE_ORDER.columnName + ") AS max_order FROM favorite WHERE "
                     + FavoriteColumn.BACKEND_KEY.columnName + " = ?";
        Cursor     cursor = null;
        try
        {
            // The backend key is bound as a parameter rather than concatenated into the SQL.
            cursor = db.rawQuery(query, new String[] { de.rendavia.mticket.backend.BackendManager.getInstance().getKey() });
            if (cursor.moveToFirst())
            {
                return cursor.getInt(cursor.getColumnIndex("max_order")) + 1;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Reached only when the cursor has no first row.
        return -1;
    }

    @Override
    protected final String getTableName()
    {
        return "favorite";
    }

    /**
     * Constructs a new favorite cache.
     *
     * @param context          the context passed to the base cache
     * @param databaseProvider the provider of the database
     */
    public FavoriteCache(final Context context, final DatabaseProvider databaseProvider)
    {
        super(context, databaseProvider);
    }

    public final boolean existsByName(final String name)
    {
        String[] columns = { idColumn };
        // The name must match within the current backend, so the same name stored under another
        // backend is not found.
        String   selection = FavoriteColumn.FAVORITE_NAME.columnName + " = ? AND " + FavoriteColumn.BACKEND_KEY.columnName
                           + " = ?";
        String[] selectionArgs = { name, de.rendavia.mticket.backend.BackendManager.getInstance().getKey() };
        Cursor   cursor = null;
        try
        {
            cursor = db.query("favorite", columns, selection, selectionArgs, null, null, null);
            // True as soon as one row matches; several rows with the same name give the same
            // result.
            return cursor.moveToFirst();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }


    /**
     * Returns a list of all favorites ordered by position.
     *
     * @return list of all favorites for the current backend
     */
    public final ArrayList<FavoriteItem> getAll()
    {
        String   selection = FavoriteColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = { de.rendavia.mticket.backend.BackendManager.getInstance().getKey() };
        String   orderBy = FavoriteColumn.FAVORITE_ORDER.columnName + " ASC";

        Cursor          cursor = null;
        ArrayList<FavoriteItem> favorites;
        try
        {
            // Null columns select every column, which readFavorite needs because it looks up each
            // column by name.
            cursor = db.query("favorite", null, selection, selectionArgs, null, null, orderBy);
            // An empty result gives an empty list, never null.
            favorites = new ArrayList<>();
            while (cursor.moveToNext())
            {
                favorites.add(readFavorite(cursor));
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return favorites;
    }

    /**
     * Retrieves a single favorite item by id.
     *
     * @param id the favorite's id
     *
     * @return the requested favorite item, or {@code null} if no such item exists
     */
    public final FavoriteItem getById(final long id)
    {
        Cursor cursor = null;
        try
        {
            // The id is a long concatenated into the selection, and the limit "1" stops after the
            // first row; unlike the other queries this one does not filter by backend key.
            cursor = db.query("favorite", null, FavoriteColumn.FAVORITE_ID.columnName + " == " + id, null, null, null, null, "1");
            if (!cursor.moveToFirst())
            {
                return null;
            }

            return readFavorite(cursor);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private static FavoriteItem readFavorite(final Cursor cursor)
    {
        // Columns are looked up by name, so the cursor must contain all favorite columns read
        // here.
        FavoriteItem f = new FavoriteItem();
        f.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
        f.setBackendKey(cursor.getString(cursor.getColumnIndex(FavoriteColumn.BACKEND_KEY.columnName)));
        f.setName(cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_NAME.columnName)));

        String productIdentifier = cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName));
        // The stored product identifier text is parsed as JSON into a ProductIdentifier with the
        // shared Gson instance.
        f.setProductIdentifier(GsonProvider.getGson().fromJson(productIdentifier, ProductIdentifier.class));

        f.setProductRef(cursor.getString(cursor.getColumnIndex(FavoriteColumn.PRODUCT_REF.columnName)));
        f.setProductPath(cursor.getString(cursor.getColumnIndex(FavoriteColumn.PRODUCT_PATH.columnName)));
        f.setFieldValues(cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName)));
        f.setFieldSummary(cursor.getString(cursor.getColumnIndex(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName)));
        return f;
    }

    /**
     * Deletes all favorites of the current backend whose product identifier
     * is not found in the product table.
     *
     * @return the number of deleted favorites
     */
    public final int deleteUnknownProducts()
    {
        // A favorite is deleted when its stored identifier appears in no product_identifier value
        // of the product table; favorites of other backends are left untouched.
        String whereClause = FavoriteColumn.BACKEND_KEY.columnName
                     + " = ? AND " + FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName
                     + " NOT IN (SELECT product_identifier FROM product)";

        String[] queryParams = {de.rendavia.mticket.backend.BackendManager.getInstance().getKey()};
        // Returns the number of rows removed, so zero means nothing was deleted.
        return db.delete("favorite", whereClause, queryParams);
    }

    @Override
    protected final String toIdString(final Object item)
    {
        FavoriteItem favorite = (FavoriteItem) item;
        // A null item yields "-1"; otherwise the numeric id as text.
        return favorite != null ? String.valueOf(favorite.getId()) : "-1";
    }

    /**
     * This method converts a {@link de.rendavia.mticket.model.product.FavoriteItem} into the equivalent {@link
     * ContentValues}.
     *
     * @param contentValues the ContentValues to insert
     * @param item         the FavoriteItem to convert
     * @return the resulting ContentValues
     */
    @Override
    protected final ContentValues toContentValues(final ContentValues contentValues,
                                                  final Object item)
    {
        FavoriteItem f = (FavoriteItem) item;

        // A negative id leaves the id column out, so the row is written without an explicit id; an
        // id of 0 or more is written.
        if (f.getId() >= 0)
        {
            contentValues.put(idColumn, f.getId());
        }
        contentValues.put(FavoriteColumn.BACKEND_KEY.columnName, f.getBackendKey());
        contentValues.put(FavoriteColumn.FAVORITE_NAME.columnName, f.getName());
        // getProductIdentifier must not return null here; the column receives the value of
        // getIdentifier.
        contentValues.put(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName, f.getProductIdentifier().getIdentifier());
        contentValues.put(FavoriteColumn.PRODUCT_REF.columnName, f.getProductRef());
        contentValues.put(FavoriteColumn.PRODUCT_PATH.columnName, f.getProductPath());
        contentValues.put(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName, f.getFieldValues());
        contentValues.put(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName, f.getFieldSummary());
        return contentValues;
    }

    public static void notifyChanged(final Context context)
    {
        // LocalBroadcastManager delivers within the app only, to receivers registered with it for
        // changeAction.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(changeAction));
    }
}
