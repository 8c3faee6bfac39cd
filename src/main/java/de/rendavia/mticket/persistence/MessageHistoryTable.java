/*
 * Stores per-message records of the last time a message was shown or cancelled and whether it may
 * be shown again, and attaches them to loaded messages. Dates are kept as epoch milliseconds and
 * the flag as 1 or 0. attachHistory runs one query per message id and converts each row back,
 * while deleteOrphans issues a delete on message_history with a subquery over the message table
 * and returns the affected count.
 */
package de.rendavia.mticket.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.message.InAppMessage;
import de.rendavia.mticket.model.message.MessageHistory;

import java.util.Date;
import java.util.List;

public final class MessageHistoryTable extends SqlitePeer {

    public MessageHistoryTable(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected final String getTableName() {
        return "message_history";
    }

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        MessageHistory history = (MessageHistory) o;
        values.put(MessageHistoryColumn.ID.columnName, history.getId());
        // A null date leaves the key out of the values rather than storing null, so a write
        // through these values does not set that column.
        if (history.getLastShownDate() != null) {
            values.put(MessageHistoryColumn.LAST_SHOWN_DATE.columnName, Long.valueOf(history.getLastShownDate().getTime()));
        }
        values.put(MessageHistoryColumn.LAST_SHOWN_SESSION_ID.columnName, history.getLastShownSessionId());
        if (history.getLastCancelDate() != null) {
            values.put(MessageHistoryColumn.LAST_CANCEL_DATE.columnName, Long.valueOf(history.getLastCancelDate().getTime()));
        }
        values.put(MessageHistoryColumn.LAST_CANCEL_SESSION_ID.columnName, history.getLastCancelSessionId());
        // The flag is written as 1 or 0; attachHistory reads only 1 as true.
        values.put(MessageHistoryColumn.NEVER_SHOW_AGAIN.columnName, Integer.valueOf(history.isNeverShowAgain() ? 1 : 0));
        return values;
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return MessageHistoryColumn.ID.columnName;
    }

    public final void attachHistory(List<InAppMessage> messages) {
        String[] whereArgs = null;
        Cursor hCursor = null;
        // One parameterised clause is reused, and only the bound argument changes per message.
        String whereClause = MessageHistoryColumn.ID.columnName + " = ?";
        for (InAppMessage message : messages) {
            whereArgs = new String[]{message.getId()};
            // The previous message's cursor is closed before the next query replaces it, and the
            // last one is closed after the loop; an empty list never opens a cursor.
            if (hCursor != null) {
                hCursor.close();
            }
            hCursor = this.db.query("message_history", null, whereClause, whereArgs, null, null, null, null);
            // Every matching row is added; a message without history rows gets nothing attached
            // and keeps any history it already had.
            while (hCursor.moveToNext()) {
                MessageHistory history = new MessageHistory();
                history.setId(hCursor.getString(hCursor.getColumnIndex(MessageHistoryColumn.ID.columnName)));
                // isNull guards the date columns because getLong on a NULL would give 0, the
                // epoch, instead of leaving the date unset.
                if (!hCursor.isNull(hCursor.getColumnIndex(MessageHistoryColumn.LAST_SHOWN_DATE.columnName))) {
                    history.setLastShownDate(new Date(hCursor.getLong(hCursor.getColumnIndex(MessageHistoryColumn.LAST_SHOWN_DATE.columnName))));
                }
                history.setLastShownSessionId(hCursor.getString(hCursor.getColumnIndex(MessageHistoryColumn.LAST_SHOWN_SESSION_ID.columnName)));
                if (!hCursor.isNull(hCursor.getColumnIndex(MessageHistoryColumn.LAST_CANCEL_DATE.columnName))) {
                    history.setLastCancelDate(new Date(hCursor.getLong(hCursor.getColumnIndex(MessageHistoryColumn.LAST_CANCEL_DATE.columnName))));
                }
                history.setLastCancelSessionId(hCursor.getString(hCursor.getColumnIndex(MessageHistoryColumn.LAST_CANCEL_SESSION_ID.columnName)));
                history.setNeverShowAgain(hCursor.getInt(hCursor.getColumnIndex(MessageHistoryColumn.NEVER_SHOW_AGAIN.columnName)) == 1);
                message.addHistory(history);
            }
        }
        if (hCursor != null) {
            hCursor.close();
        }
    }

    public final int deleteOrphans() {
        Cursor cursor = null;
        // The enum constants concatenate as their names, "ID", which SQLite resolves to the id
        // columns because identifiers are case-insensitive. History rows whose id does not appear
        // in message are deleted, and their count is returned.
        String whereClause = MessageHistoryColumn.ID + " NOT IN (SELECT " + MessageColumn.ID + " FROM message)";
        try {
            int count = this.db.delete("message_history", whereClause, null);
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
