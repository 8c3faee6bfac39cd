/*
 * Stores personal top sellers in the SQLite table "personal_top_seller" through the TableCache
 * hooks it overrides: table name, primary key, position column, next position, id string and row
 * values. nextPosition numbers entries per current backend key. getById rebuilds one
 * PersonalTopSeller from a row, turning the JSON columns back into ProductIdentifier and
 * CartProduct objects. toContentValues writes the parameters back as JSON with the same Gson
 * instance.
 */
package de.rendavia.mticket.product;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.TableCache;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.PersonalTopSeller;
import de.rendavia.mticket.model.product.ProductIdentifier;

public class PersonalTopSellerCache extends TableCache
{

    /**
     * Primary key column name, shared by getPrimaryKeyColumn, getById and toContentValues.
     */
    public static final String idColumn = PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ID.columnName;
    /**
     * Action string derived from the class name, for example
     * "de.rendavia.mticket.product.PersonalTopSellerCache.CHANGE".
     */
    public static final String changeAction = PersonalTopSellerCache.class.getName() + ".CHANGE";

    @Override
    protected final String getPositionColumn()
    {
        // Column holding each top seller's position.
        return PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ORDER.columnName;
    }

    @Override
    protected final String getPrimaryKeyColumn()
    {
        return idColumn;
    }

    @Override
    protected final int nextPosition()
    {
        // The maximum covers only rows of the current backend key; the customer code is not part
        // of the filter. With a highest position of 7 the next position is 8.
        String query = "SELECT MAX(" + PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ORDER.columnName + ") AS max_order FROM " +
                "personal_top_seller WHERE "
                     + PersonalTopSellerColumn.BACKEND_KEY.columnName + " = ?";
        Cursor     cursor = null;
        try
        {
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
        return "personal_top_seller";
    }

    /**
     * Constructs a new personal top seller cache.
     *
     * @param context          the context passed to the base cache
     * @param databaseProvider the provider of the database
     */
    public PersonalTopSellerCache(final Context context, final DatabaseProvider databaseProvider)
    {
        super(context, databaseProvider);
    }

    /**
     * Retrieves a single personal top seller item by id.
     *
     * @param id the personal top seller's id
     *
     * @return the requested personal top seller item, or {@code null} if no such item exists
     */
    public final PersonalTopSeller getById(final long id)
    {
        Cursor cursor = null;
        try
        {
            // The id is a long concatenated into the selection and the limit "1" keeps one row;
            // there is no backend filter here. Null columns select every column read below.
            cursor = db.query("personal_top_seller", null, PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ID.columnName + " == " + id, null, null, null, null, "1");
            if (!cursor.moveToFirst())
            {
                return null;
            }

            // The item is built inline, looking each column up by name.
            PersonalTopSeller topSeller = new PersonalTopSeller();
            topSeller.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
            topSeller.setBackendKey(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.BACKEND_KEY.columnName)));
            topSeller.setCustomerCode(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.CUSTOMER_CODE.columnName)));

            topSeller.setName(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_NAME.columnName)));
            topSeller.setTicketDescription(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_TICKET_DESCRIPTION.columnName)));
            String productIdentifier = cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER.columnName));
            // The stored product identifier text is parsed as JSON into a ProductIdentifier.
            topSeller.setProductIdentifier(GsonProvider.getGson().fromJson(productIdentifier, ProductIdentifier.class));
            String cartProductParameters = cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS.columnName));
            // The parameters column holds JSON written by toContentValues through toJson, read
            // back here as a CartProduct.
            topSeller.setParameters(GsonProvider.getGson().fromJson(cartProductParameters, CartProduct.class));
            topSeller.setParametersHash(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS_HASH.columnName)));
            // The weight is kept as a string, both here and in toContentValues.
            topSeller.setWeight(cursor.getString(cursor.getColumnIndex(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_WEIGHT.columnName)));
            return topSeller;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    protected final String toIdString(final Object item)
    {
        PersonalTopSeller personalTopSeller = (PersonalTopSeller) item;
        // A null item yields "-1"; otherwise the numeric id as text.
        return personalTopSeller != null ? String.valueOf(personalTopSeller.getId()) : "-1";
    }

    /**
     * This method converts a {@link de.rendavia.mticket.model.product.PersonalTopSeller} into the equivalent {@link
     * ContentValues}.
     *
     * @param contentValues the ContentValues to insert
     * @param item         the PersonalTopSeller to convert
     * @return the resulting ContentValues
     */
    @Override
    protected final ContentValues toContentValues(final ContentValues contentValues,
                                                  final Object item)
    {
        PersonalTopSeller personalTopSeller = (PersonalTopSeller) item;

        // A negative id leaves the id column out, so the row is written without an explicit id.
        if (personalTopSeller.getId() >= 0)
        {
            contentValues.put(idColumn, personalTopSeller.getId());
        }
        contentValues.put(PersonalTopSellerColumn.BACKEND_KEY.columnName, personalTopSeller.getBackendKey());
        contentValues.put(PersonalTopSellerColumn.CUSTOMER_CODE.columnName, personalTopSeller.getCustomerCode());
        contentValues.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_NAME.columnName, personalTopSeller.getName());
        contentValues.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_TICKET_DESCRIPTION.columnName, personalTopSeller.getTicketDescription());
        // getProductIdentifier must not return null here; the column receives the value of
        // getIdentifier.
        contentValues.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER.columnName, personalTopSeller.getProductIdentifier().getIdentifier());
        // The parameters object is serialized to JSON so getById can parse it back into a
        // CartProduct.
        contentValues.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS.columnName, GsonProvider.getGson().toJson(personalTopSeller.getParameters()));
        contentValues.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS_HASH.columnName, personalTopSeller.getParametersHash());
        contentValues.put(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_WEIGHT.columnName, personalTopSeller.getWeight());
        return contentValues;
    }
}
