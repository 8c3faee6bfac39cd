/*
 * Persists Product objects in the product table and reads them back by identifier, by a list of
 * identifiers, or as saleable products matching a name. toContentValues flattens a product into
 * one row: most booleans as 1/0, dates as epoch milliseconds, and the blocks, process-change
 * relation and next action as JSON text via the shared Gson. readProduct reverses that mapping for
 * the cursor's current row, so a column added to one must be added to the other. Every finder
 * queries the db handle inherited from SqlitePeer and closes its cursor in a finally block. The
 * list finders sort by sort order, then ticket name.
 */
package de.rendavia.mticket.product;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.product.CustomerCredit;
import de.rendavia.mticket.model.product.Product;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.category.core.NextAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class TicketProductDao extends SqlitePeer {
    /**
     * Gson type of the stored block list
     */
    private static final Type blockListType = new TypeToken<ArrayList<CustomerCredit>>() {
    }.getType();
    /**
     * Sorts by sort_order using SQLite's default ascending direction, then by ticket name
     * ascending to break ties. For example, two products with sort order 1 come out in
     * alphabetical name order.
     */
    private static final String defaultSortOrder = TicketProductColumn.SORT_ORDER.columnName + ", " + TicketProductColumn.TICKET_NAME.columnName + " ASC";
    /**
     * Same TypeToken technique for the process-change relation, so it is read back as a
     * String-to-String HashMap.
     */
    private static final Type processChangeType = new TypeToken<HashMap<String, String>>() {
    }.getType();

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        // The cast assumes callers pass a Product; any other object fails here with a
        // ClassCastException.
        Product product = (Product) o;

        // Without an identifier the key column is left out of the values entirely.
        if (product.getProductIdentifier() != null) {
            values.put("product_identifier", product.getProductIdentifier().getIdentifier());
        }
        values.put(TicketProductColumn.TICKET_NAME.columnName, product.getTicketName());
        values.put(TicketProductColumn.TICKET_MATCHING_NAME.columnName, product.getTicketMatchingName());
        values.put(TicketProductColumn.TICKET_DESCRIPTION.columnName, product.getTicketDescription());
        values.put(TicketProductColumn.TICKET_DESCRIPTION_HTML.columnName, product.getTicketDescriptionHtml());
        values.put(TicketProductColumn.VU_NAME.columnName, product.getVuName());
        values.put(TicketProductColumn.VU_ROLE.columnName, product.getVuRole());
        values.put(TicketProductColumn.SORT_ORDER.columnName, product.getSortOrder());
        // Sale dates are stored as epoch milliseconds so findSaleableProducts can compare them
        // numerically with the server time. A null date is omitted rather than put, and
        // readProduct maps a NULL column back to a null Date.
        if (product.getSaleDateFrom() != null) {
            values.put(TicketProductColumn.SALE_DATE_FROM.columnName, product.getSaleDateFrom().getTime());
        }
        if (product.getSaleDateTo() != null) {
            values.put(TicketProductColumn.SALE_DATE_TO.columnName, product.getSaleDateTo().getTime());
        }
        // Booleans are written as 1 or 0 and read back in readProduct as any non-zero value
        // meaning true.
        values.put(TicketProductColumn.ANONYMOUS.columnName, product.isAnonymous() ? 1 : 0);
        values.put(TicketProductColumn.IS_UNSALEABLE.columnName, product.isUnsaleable() ? 1 : 0);
        values.put(TicketProductColumn.INSTANTLY_VALIDITY_HINT.columnName, product.getInstantlyValidityHint());
        values.put(TicketProductColumn.DIVERGENT_PRICE_HINT.columnName, product.getDivergentPriceHint());
        values.put(TicketProductColumn.PURCHASABLE_VIA_TIMETABLE.columnName, product.isPurchasableViaTimetable() ? 1 : 0);
        values.put(TicketProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.columnName, product.isPurchaseOnlyWithProductVoucher() ? 1 : 0);
        values.put(TicketProductColumn.EXTERNAL_ID.columnName, product.getExternalId());
        // The relation is stored as JSON and parsed back with processChangeType, so its keys and
        // values must serialize as strings to round-trip.
        HashMap relation = product.getProcessChangeRelation();
        String processChangeJson = GsonProvider.getGson().toJson(relation);
        values.put(TicketProductColumn.PROCESS_CHANGE_RELATION.columnName, processChangeJson);
        values.put(TicketProductColumn.STORABLE_AS_FAVORITE.columnName, product.isStorableAsFavorite() ? 1 : 0);
        values.put(TicketProductColumn.NEEDS_AUTHENTICATION.columnName, product.isNeedsAuthentication() ? 1 : 0);
        values.put(TicketProductColumn.SEMESTER_TYPE.columnName, product.getSemesterType());
        values.put(TicketProductColumn.TOP_SELLER.columnName, product.isTopSeller() ? 1 : 0);
        values.put(TicketProductColumn.TOP_SELLER_SORT_ORDER.columnName, product.getTopSellerSortOrder());
        values.put(TicketProductColumn.TOP_SELLER_CATEGORY_NAME.columnName, product.getTopSellerCategoryName());
        values.put(TicketProductColumn.STARTING_PRICE.columnName, product.getStartingPrice());
        values.put(TicketProductColumn.CURRENCY.columnName, product.getCurrency());
        // The block list becomes a JSON array and is rebuilt in readProduct with blockListType.
        String blockIds = GsonProvider.getGson().toJson(product.getBlocks());
        values.put(TicketProductColumn.BLOCKS.columnName, blockIds);
        values.put(TicketProductColumn.NEEDS_CONTINGENTATION_REQUEST.columnName, product.isNeedsContingentationRequest());

        // Serialize the next action as JSON
        final String nextAction = GsonProvider.getGson().toJson(product.getNextAction());
        values.put(TicketProductColumn.NEXT_ACTION.columnName, nextAction);

        return values;
    }

    public TicketProductDao(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    /**
     * Builds a product from the cursor's current row.
     */
    private static Product readProduct(Cursor cursor) {
        Product product = new Product();

        // The identifier column is parsed as JSON into a ProductIdentifier here.
        String productIdentifierJson = cursor.getString(cursor.getColumnIndex("product_identifier"));
        product.setProductIdentifier(GsonProvider.getGson().fromJson(productIdentifierJson, ProductIdentifier.class));
        product.setTicketName(cursor.getString(cursor.getColumnIndex(TicketProductColumn.TICKET_NAME.columnName)));
        product.setTicketMatchingName(cursor.getString(cursor.getColumnIndex(TicketProductColumn.TICKET_MATCHING_NAME.columnName)));
        product.setTicketDescription(cursor.getString(cursor.getColumnIndex(TicketProductColumn.TICKET_DESCRIPTION.columnName)));
        product.setTicketDescriptionHtml(cursor.getString(cursor.getColumnIndex(TicketProductColumn.TICKET_DESCRIPTION_HTML.columnName)));
        product.setVuName(cursor.getString(cursor.getColumnIndex(TicketProductColumn.VU_NAME.columnName)));
        product.setVuRole(cursor.getString(cursor.getColumnIndex(TicketProductColumn.VU_ROLE.columnName)));
        product.setSortOrder(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.SORT_ORDER.columnName)));
        // NULL is checked first because getLong on a NULL column would not yield a usable date,
        // and a missing sale bound must stay null.
        if (cursor.isNull(cursor.getColumnIndex(TicketProductColumn.SALE_DATE_FROM.columnName))) {
            product.setSaleDateFrom((Date) null);
        } else {
            product.setSaleDateFrom(new Date(cursor.getLong(cursor.getColumnIndex(TicketProductColumn.SALE_DATE_FROM.columnName))));
        }
        if (cursor.isNull(cursor.getColumnIndex(TicketProductColumn.SALE_DATE_TO.columnName))) {
            product.setSaleDateTo((Date) null);
        } else {
            product.setSaleDateTo(new Date(cursor.getLong(cursor.getColumnIndex(TicketProductColumn.SALE_DATE_TO.columnName))));
        }
        // Boolean columns come back as integers, so anything other than 0 counts as true.
        product.setAnonymous(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.ANONYMOUS.columnName)) != 0);
        product.setUnsaleable(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.IS_UNSALEABLE.columnName)) != 0);
        product.setInstantlyValidityHint(cursor.getString(cursor.getColumnIndex(TicketProductColumn.INSTANTLY_VALIDITY_HINT.columnName)));
        product.setDivergentPriceHint(cursor.getString(cursor.getColumnIndex(TicketProductColumn.DIVERGENT_PRICE_HINT.columnName)));
        product.setPurchasableViaTimetable(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.PURCHASABLE_VIA_TIMETABLE.columnName)) != 0);
        product.setPurchaseOnlyWithProductVoucher(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.columnName)) != 0);
        product.setExternalId(cursor.getString(cursor.getColumnIndex(TicketProductColumn.EXTERNAL_ID.columnName)));

        product.setStorableAsFavorite(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.STORABLE_AS_FAVORITE.columnName)) != 0);
        product.setNeedsAuthentication(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.NEEDS_AUTHENTICATION.columnName)) != 0);
        product.setSemesterType(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.SEMESTER_TYPE.columnName)));
        product.setTopSeller(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.TOP_SELLER.columnName)) != 0);
        product.setTopSellerSortOrder(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.TOP_SELLER_SORT_ORDER.columnName)));
        product.setTopSellerCategoryName(cursor.getString(cursor.getColumnIndex(TicketProductColumn.TOP_SELLER_CATEGORY_NAME.columnName)));

        product.setStartingPrice(cursor.getString(cursor.getColumnIndex(TicketProductColumn.STARTING_PRICE.columnName)));
        product.setCurrency(cursor.getString(cursor.getColumnIndex(TicketProductColumn.CURRENCY.columnName)));

        // Restore the next action from its JSON form
        final String nextActionJson = cursor.getString(cursor.getColumnIndex(TicketProductColumn.NEXT_ACTION.columnName));
        // Gson writes a null next action as the text null, which parses back to null, so products
        // without one round-trip unchanged.
        final NextAction nextAction = (NextAction) GsonProvider.getGson().fromJson(nextActionJson, NextAction.class);
        product.setNextAction(nextAction);

        String blocksJson = cursor.getString(cursor.getColumnIndex(TicketProductColumn.BLOCKS.columnName));
        // Parsed with the captured list type so each element is a CustomerCredit.
        List<CustomerCredit> blocks = GsonProvider.getGson().fromJson(blocksJson, blockListType);
        product.setBlocks(blocks);

        String relationJson = cursor.getString(cursor.getColumnIndex(TicketProductColumn.PROCESS_CHANGE_RELATION.columnName));
        HashMap<String, String> relation = GsonProvider.getGson().fromJson(relationJson, processChangeType);
        product.setProcessChangeRelation(relation);
        product.setNeedsContingentationRequest(cursor.getInt(cursor.getColumnIndex(TicketProductColumn.NEEDS_CONTINGENTATION_REQUEST.columnName)) != 0);

        return product;
    }

    /**
     * Looks up a single product by its key. The identifier must be non-null because it is
     * dereferenced to build the bound argument.
     */
    public final Product findProduct(ProductIdentifier productIdentifier) {
        Cursor cursor = null;
        try {
            List<String> selectArguments = new ArrayList<String>();
            selectArguments.add(productIdentifier.getIdentifier());

            cursor = db.query("product", null, "product_identifier = ?",
                    selectArguments.toArray(new String[selectArguments.size()]), null, null, null);

            // Only the first row is read; no row yields null.
            if (cursor.moveToFirst()) {
                return readProduct(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Convenience lookup that builds a DAO on the provider instance for the context, runs
     * findProduct, and closes the provider before returning the result.
     */
    public static Product loadProduct(Context context, ProductIdentifier productIdentifier) {
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        Product result = new TicketProductDao(context, databaseProvider).findProduct(productIdentifier);
        databaseProvider.close();
        return result;
    }

    /**
     * Returns the products currently on sale for a matching name, optionally narrowed to a vu
     * role. A null matching name returns an empty list without querying.
     */
    public final List<Product> findSaleableProducts(String ticketMatchingName, String vuRole) {
        List<Product> products = new ArrayList<Product>();

        if (ticketMatchingName == null) {
            return products;
        }

        // Sale windows are checked against server time rather than the device clock, captured once
        // so both bounds use the same instant.
        long currentDate = ServerTime.getServerTimeMillis(appContext);

        List<String> selectArguments = new ArrayList<String>();

        // Only the matching name and vu role are bound as parameters; the time is inlined as a
        // number. The sale window is inclusive on both ends and a NULL bound leaves that side
        // open. For example, with from 1000, to 2000 and now 1500 the row qualifies; with now 2500
        // it does not.
        StringBuilder selection = new StringBuilder(TicketProductColumn.TICKET_MATCHING_NAME.columnName + " = ?" +
                " AND " + TicketProductColumn.IS_UNSALEABLE.columnName + " = 0" +
                " AND " + TicketProductColumn.PURCHASABLE_VIA_TIMETABLE + "" +
                " AND (" + TicketProductColumn.SALE_DATE_FROM.columnName + " IS NULL OR " + TicketProductColumn.SALE_DATE_FROM.columnName + " <= " + currentDate + ")" +
                " AND (" + TicketProductColumn.SALE_DATE_TO.columnName + " IS NULL OR " + TicketProductColumn.SALE_DATE_TO.columnName + " >= " + currentDate + ")");
        selectArguments.add(ticketMatchingName);

        // The role filter is added only when the role contains a visible character, so null, empty
        // or blank roles such as "  " match every role.
        if ((vuRole != null) && TextUtils.isGraphic(vuRole)) {
            selection.append(" AND " + TicketProductColumn.VU_ROLE.columnName + " = ?");
            selectArguments.add(vuRole);
        }

        Cursor cursor = null;
        try {
            // The argument array order matches the placeholder order: matching name first, then
            // the role if it was added.
            cursor = db.query("product", null, selection.toString(),
                    selectArguments.toArray(new String[selectArguments.size()]), null, null, defaultSortOrder);
            while (cursor.moveToNext()) {
                products.add(readProduct(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return products;
    }

    /**
     * Get the list of products whose Ids have been passed by parameter,
     * sorted by {@link #defaultSortOrder}.
     * If no stored product matches the passed Ids, an empty list is returned.
     *
     * @param productIdentifiers list of products Ids that will be searched.
     * @return the list of products whose Ids have been passed by parameter
     */
    public final List<Product> findProductsByIdentifiers(List<ProductIdentifier> productIdentifiers) {
        // Builds one placeholder per identifier and binds the identifier strings in the same
        // order. For example, three identifiers give "?, ?, ?" and three bound values.
        StringBuilder whereIn = new StringBuilder();
        List<String> productIdsPlaceholder = new ArrayList<String>();
        for (int i = 0; i < productIdentifiers.size(); i++) {
            whereIn.append("?");
            productIdsPlaceholder.add(productIdentifiers.get(i).getIdentifier());
            if (i < (productIdentifiers.size() - 1)) {
                whereIn.append(", ");
            }
        }
        String selection = "product_identifier IN  (" + whereIn.toString() + ")";

        Cursor cursor = null;
        try {
            cursor = db.query("product", null, selection, productIdsPlaceholder.toArray(new String[0]), null, null, defaultSortOrder);
            // The do-while reads the first row before advancing, because moveToFirst has already
            // positioned the cursor on it.
            if (cursor.moveToFirst()) {
                List<Product> products = new ArrayList<Product>();
                do {
                    products.add(readProduct(cursor));
                } while (cursor.moveToNext());
                return products;
            }
            // No match returns a shared empty list instead of a new ArrayList, so callers should
            // not add to it.
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected final String getTableName() {
        return "product";
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return "product_identifier";
    }
}
