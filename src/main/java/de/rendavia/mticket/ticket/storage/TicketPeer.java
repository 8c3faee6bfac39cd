/*
 * Persists Ticket objects in the "ticket" SQLite table with the ticket id as primary key, and maps
 * each field to the column named in TicketColumn. toContentValues supplies the column values for
 * writes, and findTicket reads a row back by purchase id plus backend key. The delete and clear
 * methods remove rows or blank some of their columns. Every query except clear filters on both
 * purchase id and backend key, so rows are told apart by both values.
 */
package de.rendavia.mticket.ticket.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.log.SqlUtils;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.Ticket;

import java.util.ArrayList;
import java.util.List;

public final class TicketPeer extends SqlitePeer
{
    public static final String TICKET_ID_COLUMN = TicketColumn.TICKET_ID.columnName;


    @Override
    protected String getPrimaryKeyColumn()
    {
        return TICKET_ID_COLUMN;
    }


    public TicketPeer(final Context context, final DatabaseProvider provider)
    {
        super(context, provider);
    }

    @Override
    protected String getTableName()
    {
        return "ticket";
    }

    /**
     * Fills the caller's ContentValues with all nine ticket columns and returns that same object;
     * value must be a Ticket or the cast throws ClassCastException.
     */
    @Override
    protected ContentValues toContentValues(final ContentValues values, final Object value)
    {
        Ticket ticket = (Ticket) value;

        values.put(TicketColumn.TICKET_ID.columnName, ticket.getTicketId());
        values.put(TicketColumn.PURCHASE_ID.columnName, ticket.getPurchaseId());
        values.put(TicketColumn.BACKEND_KEY.columnName, ticket.getBackendKey());
        values.put(TicketColumn.META.columnName, ticket.getMeta());
        values.put(TicketColumn.META_SIGNATURE.columnName, ticket.getMetaSignature());
        values.put(TicketColumn.TEMPLATE.columnName, ticket.getTemplate());
        values.put(TicketColumn.TEMPLATE_SIGNATURE.columnName, ticket.getTemplateSignature());
        values.put(TicketColumn.CERTIFICATE.columnName, ticket.getCertificate());
        values.put(TicketColumn.AZTEC_CONTENT.columnName, ticket.getAztecContent());

        return values;
    }

    /**
     * Finds a ticket by purchase id and backend key.
     *
     * @param purchaseId the purchase id of the ticket
     * @param backendKey the backend key of the ticket
     * @return the ticket, or {@code null} if none was found
     */
    public Ticket findTicket(final String purchaseId, final String backendKey)
    {
        // Both values are bound as arguments, so a row matches only when purchase id and backend
        // key both equal the given strings.
        String selection = TicketColumn.PURCHASE_ID.columnName + " = ? "
                + "AND " + TicketColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = { purchaseId, backendKey };

        Ticket ticket = null;
        Cursor cursor = null;

        try
        {
            // All columns are selected with no ordering, so if several rows match, only the first
            // one the cursor returns is mapped.
            cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);

            // No matching row returns null, and the finally block still closes the cursor on this
            // early return.
            if (cursor.moveToFirst() == false)
            {
                return null;
            }

            ticket = new Ticket();
            ticket.setTicketId(cursor.getString(cursor.getColumnIndex(TicketColumn.TICKET_ID.columnName)));
            ticket.setPurchaseId(cursor.getString(cursor.getColumnIndex(TicketColumn.PURCHASE_ID.columnName)));
            ticket.setBackendKey(cursor.getString(cursor.getColumnIndex(TicketColumn.BACKEND_KEY.columnName)));
            ticket.setMeta(cursor.getString(cursor.getColumnIndex(TicketColumn.META.columnName)));
            ticket.setMetaSignature(cursor.getString(cursor.getColumnIndex(TicketColumn.META_SIGNATURE.columnName)));
            ticket.setTemplate(cursor.getString(cursor.getColumnIndex(TicketColumn.TEMPLATE.columnName)));
            ticket.setTemplateSignature(cursor.getString(cursor.getColumnIndex(TicketColumn.TEMPLATE_SIGNATURE.columnName)));
            ticket.setCertificate(cursor.getString(cursor.getColumnIndex(TicketColumn.CERTIFICATE.columnName)));
            ticket.setAztecContent(cursor.getString(cursor.getColumnIndex(TicketColumn.AZTEC_CONTENT.columnName)));
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return ticket;
    }


    /**
     * Deletes every ticket whose purchase id is not among the ticket_meta rows with a true
     * anonymous flag, so only tickets of anonymous purchases remain; returns the number of deleted
     * rows.
     */
    @Override
    public int clear()
    {
        StringBuilder whereClauseBuilder = new StringBuilder()
                .append(TicketColumn.PURCHASE_ID.columnName).append(" NOT IN ")
                .append("(SELECT ").append(TicketMetaColumn.PURCHASE_ID.columnName).append(" FROM ")
                .append("ticket_meta").append(" WHERE ")
                .append(TicketMetaColumn.ANONYMOUS.columnName).append(")");

        return db.delete(getTableName(), whereClauseBuilder.toString(), null);
    }


    public int deleteByPurchaseIds(final List<String> purchaseIds, String backendKey)
    {
        // An empty list returns 0 without running a delete.
        if (purchaseIds.size() <= 0)
        {
            return 0;
        }

        // Arguments follow the order of the placeholders, backend key first and then the ids; for
        // key k and ids [a, b] the array is [k, a, b].
        final List<String> arguments = new ArrayList<>(purchaseIds.size() + 1);
        arguments.add(backendKey);
        arguments.addAll(purchaseIds);

        StringBuilder whereClauseBuilder = new StringBuilder()
                .append(TicketColumn.BACKEND_KEY.columnName).append(" = ? AND ")
                .append(TicketColumn.PURCHASE_ID.columnName).append(" IN (");
        SqlUtils.appendPlaceholders(whereClauseBuilder, purchaseIds.size());
        whereClauseBuilder.append(")");

        return db.delete(getTableName(), whereClauseBuilder.toString(), arguments.toArray(new String[arguments.size()]));
    }


    /**
     * Clears the templates of the tickets belonging to the given metas.
     *
     * @param ticketMetaList the metas of the tickets whose templates are cleared
     * @return the number of updated rows
     */
    public int clearTemplates(List<BaseTicketMeta> ticketMetaList)
    {
        // Counts rows whose template was cleared, not rows deleted; the ticket rows themselves
        // stay in the table.
        int deletedRows = 0;

        if (ticketMetaList == null)
        {
            return 0;
        }

        // All updates run in one transaction, so the templates of the whole list are cleared
        // together or not at all.
        db.beginTransaction();

        try
        {
            for (BaseTicketMeta meta : ticketMetaList)
            {
                // Check each ticket
                String purchaseId = meta.getPurchaseId();
                String backendKey = meta.getBackendKey();
                int affectedRows = 0;

                // Metas without a purchase id are skipped and add 0 to the count.
                if (purchaseId != null)
                {
                    // Template and template signature are set to NULL, while the other columns of
                    // the row stay as they are.
                    ContentValues values = new ContentValues();
                    values.putNull(TicketColumn.TEMPLATE.columnName);
                    values.putNull(TicketColumn.TEMPLATE_SIGNATURE.columnName);

                    StringBuilder whereClauseBuilder = new StringBuilder()
                            .append(TicketColumn.BACKEND_KEY.columnName).append(" = ? AND ")
                            .append(TicketColumn.PURCHASE_ID.columnName).append(" = ?");

                    String[] whereArgs = {backendKey, purchaseId};

                    affectedRows = db.update(TicketPeer.this.getTableName(), values, whereClauseBuilder.toString(), whereArgs);
                }
                deletedRows += affectedRows;
            }
            // Success is marked only after the loop, so any exception leaves the transaction
            // unmarked and endTransaction discards every update of this call.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            LogCat.e("TicketPeer", e.getClass().getSimpleName() + " in deleteTemplates(List<BaseTicketMeta>): " + e.getMessage());
            // After a failure the method reports 0, matching the discarded updates, instead of
            // throwing.
            deletedRows = 0;
        }
        finally
        {
            db.endTransaction();
        }

        return deletedRows;
    }

    /**
     * Clears the Aztec content of a ticket.
     *
     * @param purchaseID the purchase id of the ticket
     * @param backendKey the backend key of the ticket
     */
    public void clearAztecContent(String purchaseID, String backendKey)
    {
        // The Aztec content is overwritten with an empty string, not NULL; the update count is not
        // returned, so callers cannot tell whether any row matched.
        ContentValues values = new ContentValues();
        values.put(TicketColumn.AZTEC_CONTENT.columnName, "");
        String whereClause = TicketColumn.PURCHASE_ID.columnName + " = ?" + " AND " + TicketColumn.BACKEND_KEY
                .columnName + " = ?";
        String[] whereArgs = new String[]{purchaseID, backendKey};
        db.update(TicketPeer.this.getTableName(), values, whereClause, whereArgs);
    }
}
