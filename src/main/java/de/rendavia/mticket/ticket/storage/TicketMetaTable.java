package de.rendavia.mticket.ticket.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.SqlUtils;
import de.rendavia.mticket.log.NextSqlitePeer;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access to the {@link BaseTicketMeta}'s data.
 */
public final class TicketMetaTable extends de.rendavia.mticket.database.SqlitePeer
{
    /**
     * Meta id column.
     */
    public static final String metaIdColumn = TicketMetaColumn.META_ID.columnName;

    /**
     * Default order for queryTickets: earliest validity begin first, with ties broken by purchase
     * time and then validity end.
     */
    private static final String sortAscending = TicketMetaColumn.VALIDITY_BEGIN.columnName + " ASC, "
            + TicketMetaColumn.PURCHASE_DATETIME.columnName + " ASC, " + TicketMetaColumn.VALIDITY_END.columnName
            + " ASC";

    /**
     * Exact reverse of sortAscending, used for expired tickets so the latest ones come first.
     */
    private static final String sortDescending = TicketMetaColumn.VALIDITY_BEGIN.columnName + " DESC, "
            + TicketMetaColumn.PURCHASE_DATETIME.columnName + " DESC, " + TicketMetaColumn.VALIDITY_END.columnName
            + " DESC";

    /**
     * Converts a {@link BaseTicketMeta} to a row of the ticket meta table.
     */
    @Override
    protected ContentValues toContentValues(ContentValues values, Object item)
    {
        final BaseTicketMeta ticket = (BaseTicketMeta) item;

        values.put(TicketMetaColumn.META_ID.columnName, ticket.getMetaId());
        values.put(TicketMetaColumn.PURCHASE_ID.columnName, ticket.getPurchaseId());
        values.put(TicketMetaColumn.BACKEND_KEY.columnName, ticket.getBackendKey());
        values.put(TicketMetaColumn.TITLE.columnName, ticket.getTitle());
        values.put(TicketMetaColumn.DESCRIPTION.columnName, ticket.getDescription());
        // Booleans are stored as 1 or 0, and fromCursor reads back only 1 as true.
        values.put(TicketMetaColumn.ANONYMOUS.columnName, ticket.isAnonymous() ? 1 : 0);
        values.put(TicketMetaColumn.CUSTOMER_CODE.columnName, ticket.getCustomerCode());
        values.put(TicketMetaColumn.VU_NAME.columnName, ticket.getVUName());
        values.put(TicketMetaColumn.VU_ROLE.columnName, ticket.getVURole());
        values.put(TicketMetaColumn.VALIDITY_BEGIN.columnName, ticket.getValidityBegin());
        values.put(TicketMetaColumn.VALIDITY_END.columnName, ticket.getValidityEnd());
        values.put(TicketMetaColumn.DISPLAY_VALID_END.columnName, ticket.getDisplayValidEnd());
        values.put(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName, ticket.getDisplayTicketTemplateEnd());
        values.put(TicketMetaColumn.VALID_DATETIME_STRING.columnName, ticket.getValidDatetimeString());
        values.put(TicketMetaColumn.DISTRIBUTION_METHOD.columnName, ticket.getDistributionMethod());
        values.put(TicketMetaColumn.PURCHASE_DATETIME.columnName, ticket.getPurchaseDatetime());
        values.put(TicketMetaColumn.HAS_TEMPLATE.columnName, (ticket.hasTemplate() ? 1 : 0));
        // Parameters are stored as JSON and parsed back into a CartProduct by fromCursor.
        values.put(TicketMetaColumn.PARAMETERS.columnName, GsonProvider.getGson().toJson(ticket.getParameters()));
        values.put(TicketMetaColumn.MASTER_TYPE.columnName, ticket.getMasterType());
        values.put(TicketMetaColumn.PRICE.columnName, ticket.getPriceString());
        values.put(TicketMetaColumn.VAT.columnName, ticket.getVatString());
        values.put(TicketMetaColumn.CURRENCY.columnName, ticket.getCurrency());
        values.put(TicketMetaColumn.DEVICE_IDENTIFIER.columnName, ticket.getDeviceIdentifier());
        return values;
    }

    public TicketMetaTable(Context context, DatabaseProvider dbp)
    {
        super(context, dbp);
    }

    /**
     * Creates a ticket meta out of the current cursor row.
     *
     * @param cursor The database cursor containing the ticket data.
     */
    public static BaseTicketMeta fromCursor(Cursor cursor)
    {
        final BaseTicketMeta meta = new BaseTicketMeta();

        meta.setMetaId(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.META_ID.columnName)));
        meta.setPurchaseId(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.PURCHASE_ID.columnName)));
        meta.setBackendKey(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.BACKEND_KEY.columnName)));
        meta.setTitle(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.TITLE.columnName)));
        meta.setDescription(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.DESCRIPTION.columnName)));
        meta.setAnonymous(cursor.getInt(cursor.getColumnIndex(TicketMetaColumn.ANONYMOUS.columnName)) == 1);
        meta.setCustomerCode(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.CUSTOMER_CODE.columnName)));
        meta.setVUName(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.VU_NAME.columnName)));
        meta.setVURole(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.VU_ROLE.columnName)));
        meta.setValidityBegin(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.VALIDITY_BEGIN.columnName)));
        meta.setValidityEnd(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.VALIDITY_END.columnName)));
        // A NULL display end is read as -1. The validity filters treat values that are not
        // positive as unset and fall back to validity_end.
        if (!cursor.isNull(cursor.getColumnIndex(TicketMetaColumn.DISPLAY_VALID_END.columnName))) {
            meta.setDisplayValidEnd(cursor
                                            .getLong(cursor.getColumnIndex(TicketMetaColumn.DISPLAY_VALID_END.columnName)));
        }
        else {
            meta.setDisplayValidEnd(-1);
        }
        // The same -1 marker is used for a NULL template end.
        if (!cursor.isNull(cursor.getColumnIndex(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName))) {
            meta.setDisplayTicketTemplateEnd(cursor
                                                     .getLong(cursor.getColumnIndex(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName)));
        }
        else {
            meta.setDisplayTicketTemplateEnd(-1);
        }
        meta.setValidDatetimeString(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.VALID_DATETIME_STRING
                                                                                   .columnName)));
        meta.setDistributionMethod(cursor.getString(cursor
                                                            .getColumnIndex(TicketMetaColumn.DISTRIBUTION_METHOD
                                                                                    .columnName)));
        meta.setPurchaseDatetime(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.PURCHASE_DATETIME.columnName)));
        meta.setTemplate(cursor.getInt(cursor.getColumnIndex(TicketMetaColumn.HAS_TEMPLATE.columnName)) == 1);
        final String paramJson = cursor.getString(cursor.getColumnIndex(TicketMetaColumn.PARAMETERS.columnName));
        meta.setParameters(GsonProvider.getGson().fromJson(paramJson, CartProduct.class));

        // Handle restored meta data
        final int idxMasterType = cursor.getColumnIndex(TicketMetaColumn.MASTER_TYPE.columnName);
        // These columns may be missing from the cursor, in which case getColumnIndex returns -1.
        // The setter is then skipped and the meta keeps its default value.
        if (idxMasterType != -1) {
            meta.setMasterType(cursor.getString(idxMasterType));
        }
        final int idxPrice = cursor.getColumnIndex(TicketMetaColumn.PRICE.columnName);
        if (idxPrice != -1) {
            meta.setPriceString(cursor.getString(idxPrice));
        }
        final int idxVat = cursor.getColumnIndex(TicketMetaColumn.VAT.columnName);
        if (idxVat != -1) {
            meta.setVatString(cursor.getString(idxVat));
        }
        final int idxCurrency = cursor.getColumnIndex(TicketMetaColumn.CURRENCY.columnName);
        if (idxCurrency != -1) {
            meta.setCurrency(cursor.getString(idxCurrency));
        }
        final int idxDeviceIdentifier = cursor.getColumnIndex(TicketMetaColumn.DEVICE_IDENTIFIER.columnName);
        if (idxDeviceIdentifier != -1) {
            meta.setDeviceIdentifier(cursor.getString(idxDeviceIdentifier));
        }
        return meta;
    }

    @Override
    protected String getPrimaryKeyColumn()
    {
        return metaIdColumn;
    }

    /**
     * Skips anonymous tickets and returns {@code 0} for them; all other tickets are handled by the base
     * implementation.
     *
     * @param meta The ticket meta information.
     */
    @Override
    public int saveMeta(Object meta)
    {
        final BaseTicketMeta ticket = (BaseTicketMeta) meta;

        // Anonymous tickets are never written through saveMeta. The returned 0 reports that no row
        // was stored.
        if (ticket != null && ticket.isAnonymous()) {
            return 0;
        }

        return super.saveMeta(ticket);
    }

    /**
     * Removes all ticket entries specified by the purchase-IDs array from the table.
     *
     * @param purchaseIds IDs to match ticket entries for and remove.
     * @param backendKey Backend the tickets belong to.
     */
    public int deleteByPurchaseIds(List<String> purchaseIds, String backendKey)
    {
        // Returning early avoids building an empty "IN ()" list, which SQLite rejects.
        if (purchaseIds.size() <= 0) {
            return 0;
        }

        // Arguments must follow placeholder order: the backend key first, then one entry per
        // purchase id. For example, two ids give three arguments for the backend placeholder plus
        // two IN placeholders.
        List<String> whereArgList = new ArrayList<>(purchaseIds.size() + 1);
        whereArgList.add(backendKey);
        whereArgList.addAll(purchaseIds);

        final StringBuilder sb = new StringBuilder();
        sb.append(TicketMetaColumn.BACKEND_KEY.columnName).append(" = ? AND ")
                .append(TicketMetaColumn.PURCHASE_ID.columnName).append(" IN (");
        SqlUtils.appendPlaceholders(sb, purchaseIds.size());
        sb.append(")");

        return db.delete("ticket_meta", sb.toString(), whereArgList.toArray(new String[whereArgList.size()]));
    }

    @Override
    protected String getTableName()
    {
        return "ticket_meta";
    }

    /**
     * Removes all non-anonymous entries from the table.
     *
     * @return The number of rows affected.
     */
    @Override
    public int clear()
    {
        // Anonymous ticket data is kept
        return db.delete("ticket_meta", TicketMetaColumn.ANONYMOUS.columnName + " = 0", null);
    }

    /**
     * Returns the purchase identifiers stored for the given backend.
     *
     * @param backendKey A backend name to filter on.
     *
     * @return A list of purchase identifiers; never {@code null}.
     */
    public List<String> getPurchaseIdsByBackend(String backendKey)
    {
        final ArrayList<String> identifiers = new ArrayList<>();
        final String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ?";
        final String[] selectionArgs = new String[] { backendKey };
        // One entry is added per matching row, so a purchase id stored in several rows appears
        // several times.
        final Cursor cursor = db.query("ticket_meta", new String[] { TicketMetaColumn.PURCHASE_ID.columnName },
                selection, selectionArgs, null, null, null);

        // Iterate over all matching cursor entries
        while (cursor.moveToNext()) {
            identifiers.add(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.PURCHASE_ID.columnName)));
        }

        cursor.close();

        return identifiers;
    }

    /**
     * Returns the ticket meta with the given purchase identifier for the active backend.
     *
     * @return The stored ticket meta, or {@code null} if none matches.
     */
    public BaseTicketMeta getTicketMeta(String purchaseIdentifier)
    {
        if (purchaseIdentifier == null) {
            throw new NullPointerException("purchaseId == null");
        }

        String selection = TicketMetaColumn.PURCHASE_ID.columnName + " = ? AND "
                + TicketMetaColumn.BACKEND_KEY.columnName + " = ?";
        // Filters on the backend active at call time, as every query in this class except
        // deleteByPurchaseIds does.
        String[] selectionArgs = new String[] { purchaseIdentifier, BackendManager.getInstance().getKey() };

        Cursor cursor = db.query("ticket_meta", null, selection, selectionArgs, null, null, null);
        BaseTicketMeta ticket = null;

        // Only the first matching row is returned, even if several rows match.
        if (cursor.moveToFirst()) {
            ticket = fromCursor(cursor);
        }

        cursor.close();

        return ticket;
    }

    /**
     * Returns all tickets of the active backend.
     *
     * @return ArrayList with stored tickets.
     */
    public List<BaseTicketMeta> getTicketsForBackend()
    {
        final ArrayList<BaseTicketMeta> tickets = new ArrayList<>();
        final String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ?";
        final String[] selectionArgs = new String[] { BackendManager.getInstance().getKey() };
        final String orderBy = TicketMetaColumn.VALIDITY_BEGIN.columnName + " DESC, "
                + TicketMetaColumn.PURCHASE_DATETIME + " DESC";
        final Cursor cursor = db.query("ticket_meta", null, selection, selectionArgs, null, null, orderBy);

        fillList(cursor, tickets);

        return tickets;
    }

    /**
     * Reads from the cursor's current position to the end, then closes it, so callers must not use
     * the cursor afterwards.
     */
    private static void fillList(Cursor cursor, List<BaseTicketMeta> tickets)
    {
        while (cursor.moveToNext()) {
            tickets.add(fromCursor(cursor));
        }

        cursor.close();
    }

    /**
     * Returns all tickets of the active backend that have not expired.
     *
     * @return List of ticket instances.
     */
    public List<BaseTicketMeta> getAllTickets()
    {
        return queryTickets(null, null, null, null);
    }

    /**
     * Returns the ticket that is currently valid
     * If no such ticket exists, the first ticket in future is returned
     * No ticket is returned if ticket is valid in future and another one is already returned
     */
    public List<BaseTicketMeta> getCurrentTicket()
    {
        // First looks for at most one ticket that has already begun, preferring the newest
        // purchase. Expired tickets are excluded by queryTickets.
        List<BaseTicketMeta> currentTickets =
                queryTickets(TicketMetaColumn.VALIDITY_BEGIN + " <= ?",
                        new String[]{String.valueOf(ServerTime.getServerTimeMillis(appContext))}, "1",
                        TicketMetaColumn.PURCHASE_DATETIME + " DESC");
        if (currentTickets.size() > 0) {
            return currentTickets;
        }
        // Only when no ticket has begun does it fall back to at most one ticket that begins in the
        // future.
        currentTickets.addAll(queryTickets(
                TicketMetaColumn.VALIDITY_BEGIN + " > ?",
                new String[]{String.valueOf(ServerTime.getServerTimeMillis(appContext))}, "1",
                TicketMetaColumn.PURCHASE_DATETIME + " DESC"
        ));
        if(currentTickets.size() > 1) return currentTickets.subList(0,1);
        return currentTickets;
    }

    /**
     * Returns tickets satisfying the criteria as specified using the given parameters.
     * <p>
     * Any tick identifier column is allowed, however the backend key should not be part of {@code selection} as it is
     * added automatically by this method. Only tickets which have not expired yet are returned.
     * </p>
     *
     * @param selection Selection string on the tick columns. May be {@code null}.
     * @param selectionArgs Optional arguments used for the given selection.
     * @param limit How many tickets to return. May be {@code null} or empty string.
     * @param order Ordering of the tickets. May be {@code null}.
     *
     * @return Tickets satisfying the given criteria. Always an instance, but may be empty. In case of errors, an
     *         exception is thrown.
     */
    public List<BaseTicketMeta> queryTickets(String selection, String[] selectionArgs, String limit, String order)
    {
        final ArrayList<BaseTicketMeta> tickets = new ArrayList<>();
        // For all tickets which define a display end date, use this date to perform the validity
        // checks and otherwise default to the tickets standard end.
        final String currentTime = String.valueOf(ServerTime.getServerTimeMillis(appContext));
        // A ticket is unexpired when its effective end is after the current server time. The
        // effective end is display_valid_end when that is positive, and validity_end otherwise.
        // For example, display end 0, validity end 2000 and time 1500 keep the ticket. The time is
        // inlined as a literal, so the backend key is the only bound argument so far.
        String backendFilter = TicketMetaColumn.BACKEND_KEY.columnName + " = ? " + "AND CASE WHEN "
                + TicketMetaColumn.DISPLAY_VALID_END.columnName + " IS NOT NULL " + "AND "
                + TicketMetaColumn.DISPLAY_VALID_END.columnName + " > 0 " + "THEN "
                + TicketMetaColumn.DISPLAY_VALID_END.columnName + " " + "ELSE " + TicketMetaColumn.VALIDITY_END.columnName
                + " " + "END > " + currentTime;
        String[] args = new String[] { BackendManager.getInstance().getKey() };

        // add additional constraints
        if (selection != null && selection.length() > 0) {
            // The caller's selection is ANDed after the backend and expiry filter, and its
            // arguments are appended after the backend key so the placeholders stay aligned.
            backendFilter = backendFilter + " AND " + selection;
            args = NextSqlitePeer.concatArgs(args, selectionArgs);
        }

        Cursor cursor = null;

        if (order == null) {
            // A null order falls back to sortAscending.
            order = sortAscending;
        }

        try {
            // A null or empty limit is passed through and yields every matching row.
            cursor = db.query("ticket_meta", null, backendFilter, args, null, null, order, limit);
            fillList(cursor, tickets);
        } finally {
            // Close the cursor only if it was previously opened successfully
            if (cursor != null) {
                cursor.close();
            }
        }

        return tickets;
    }

    /**
     * Returns all expired tickets.
     *
     * @return ArrayList with stored tickets.
     */
    public List<BaseTicketMeta> getExpiredTickets()
    {
        final ArrayList<BaseTicketMeta> tickets = new ArrayList<BaseTicketMeta>();
        final String currentTime = String.valueOf(ServerTime.getServerTimeMillis(appContext));
        // This is the complement of the queryTickets filter, using <= instead of >. A ticket with
        // a non-null effective end is therefore either current or expired, never both.
        final String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ? " + "AND CASE WHEN "
                + TicketMetaColumn.DISPLAY_VALID_END.columnName + " IS NOT NULL " + "AND "
                + TicketMetaColumn.DISPLAY_VALID_END.columnName + " > 0 " + "THEN "
                + TicketMetaColumn.DISPLAY_VALID_END.columnName + " " + "ELSE " + TicketMetaColumn.VALIDITY_END.columnName
                + " " + "END <= " + currentTime;
        final String[] selectionArgs = new String[] { BackendManager.getInstance().getKey() };
        Cursor cursor = null;

        try {
            cursor = db.query("ticket_meta", null, selection, selectionArgs, null, null, sortDescending);
            fillList(cursor, tickets);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tickets;
    }

    /**
     * Returns all anonymous tickets. {@link BaseTicketMeta#isAnonymous()}
     *
     * @return ArrayList with stored tickets.
     */
    public List<BaseTicketMeta> getAnonymousTickets()
    {
        final ArrayList<BaseTicketMeta> tickets = new ArrayList<>();
        // A bare column in the WHERE clause matches every row whose anonymous value is non-zero.
        final String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ? AND "
                + TicketMetaColumn.ANONYMOUS.columnName;
        final String[] selectionArgs= new String[] { BackendManager.getInstance().getKey() };
        final Cursor cursor = db.query("ticket_meta", null, selection, selectionArgs, null, null, null);

        fillList(cursor, tickets);

        return tickets;
    }

    /**
     * Returns {@code true} if the given database has anonymous tickets stored.
     * <p>
     * A ticket is considered to be anonymous, if flag {@link TicketMetaColumn#ANONYMOUS} is present for the active
     * backend.
     * </p>
     *
     * @return {@code true} upon having stored anonymous tickets; {@code false} otherwise.
     */
    public boolean hasAnonymousTickets()
    {
        final String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ? AND "
                + TicketMetaColumn.ANONYMOUS.columnName;
        final String[] selectionArgs = new String[] { BackendManager.getInstance().getKey() };

        Cursor cursor = null;

        try {
            // Only existence matters, so one row of a single column is fetched.
            cursor = db.query("ticket_meta", new String[] { metaIdColumn }, selection, selectionArgs, null, null, null,
                              "1");

            return cursor.moveToFirst();
        } finally {
            // Close the cursor only if it was previously opened successfully
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
