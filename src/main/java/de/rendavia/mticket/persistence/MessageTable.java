/*
 * Persists in-app messages in the message table and loads those of one type that are valid at the
 * current server time. toContentValues writes dates as epoch milliseconds and the action list as
 * JSON through the shared Gson. findByType filters by type and an open-ended validity window and
 * rebuilds each message, including its actions. It then hands the whole list to
 * MessageHistoryTable, so each message carries its history rows.
 */
package de.rendavia.mticket.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.message.InAppMessage;
import de.rendavia.mticket.model.message.MessageAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageTable extends SqlitePeer {
    /**
     * The anonymous TypeToken subclass keeps the generic element type that erasure would otherwise
     * drop, so Gson rebuilds a list of MessageAction rather than of generic maps.
     */
    private static final Type actionsType = new TypeToken<ArrayList<MessageAction>>() {
    }.getType();

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        // "from" and "to" are SQL keywords and have to be quoted
        String quote = "\"";
        InAppMessage message = (InAppMessage) o;
        values.put(MessageColumn.ID.columnName, message.getId());
        // A null start or end leaves the column out, and findByType treats a NULL bound as
        // unlimited on that side.
        if (message.getFrom() != null) {
            values.put(quote + MessageColumn.FROM.columnName + quote, Long.valueOf(message.getFrom().getTime()));
        }
        if (message.getTo() != null) {
            values.put(quote + MessageColumn.TO.columnName + quote, Long.valueOf(message.getTo().getTime()));
        }
        values.put(MessageColumn.TYPE.columnName, message.getType());
        values.put(MessageColumn.INTERVAL.columnName, message.getInterval());
        values.put(MessageColumn.TITLE.columnName, message.getTitle());
        values.put(MessageColumn.CONTENT.columnName, message.getContent());
        // Actions are serialised as one JSON text, which findByType parses back with actionsType.
        values.put(MessageColumn.ACTIONS.columnName, GsonProvider.getGson().toJson(message.getActions()));
        return values;
    }

    @Override
    protected final String getTableName() {
        return "message";
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return MessageColumn.ID.columnName;
    }

    public MessageTable(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    public final List<InAppMessage> findByType(String type) {
        String quote = "\"";
        List<InAppMessage> messages = new ArrayList();
        // A null type returns an empty list at once, with no query and no history lookup.
        if (type == null) {
            return messages;
        }
        // The same server-time value in milliseconds is bound to both the start and the end
        // placeholder.
        long time = ServerTime.getServerTimeMillis(this.appContext);
        String[] whereArgs = new String[]{type, String.valueOf(time), String.valueOf(time)};
        // The clause reads type = ? AND ("from" IS NULL OR "from" <= ?) AND ("to" IS NULL OR "to"
        // >= ?). With time 1000, a row from 500 to NULL matches and one from 1500 does not; one
        // ending at 1000 still matches because both bounds are inclusive.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(MessageColumn.TYPE.columnName).append(" = ?");
        whereClause.append(" AND (").append(quote).append(MessageColumn.FROM.columnName).append(quote).append(" IS NULL OR ").append(quote).append(MessageColumn.FROM.columnName);
        whereClause.append(quote).append(" <= ? )");
        whereClause.append(" AND (").append(quote).append(MessageColumn.TO.columnName).append(quote).append(" IS NULL OR ").append(quote).append(MessageColumn.TO.columnName);
        whereClause.append(quote).append(" >= ? )");
        Cursor cPH = null;
        try {
            cPH = this.db.query("message", null, whereClause.toString(), whereArgs, null, null, null, null);
            while (cPH.moveToNext()) {
                InAppMessage message = new InAppMessage();
                message.setId(cPH.getString(cPH.getColumnIndex(MessageColumn.ID.columnName)));
                long timestamp;
                // The cursor's column names are read unquoted, and a NULL bound becomes a null
                // date rather than the epoch.
                if (cPH.isNull(cPH.getColumnIndex(MessageColumn.FROM.columnName))) {
                    message.setFrom((Date) null);
                } else {
                    timestamp = cPH.getLong(cPH.getColumnIndex(MessageColumn.FROM.columnName));
                    message.setFrom(new Date(timestamp));
                }
                if (cPH.isNull(cPH.getColumnIndex(MessageColumn.TO.columnName))) {
                    message.setTo((Date) null);
                } else {
                    timestamp = cPH.getLong(cPH.getColumnIndex(MessageColumn.TO.columnName));
                    message.setTo(new Date(timestamp));
                }
                message.setType(cPH.getString(cPH.getColumnIndex(MessageColumn.TYPE.columnName)));
                message.setInterval(cPH.getString(cPH.getColumnIndex(MessageColumn.INTERVAL.columnName)));
                message.setTitle(cPH.getString(cPH.getColumnIndex(MessageColumn.TITLE.columnName)));
                message.setContent(cPH.getString(cPH.getColumnIndex(MessageColumn.CONTENT.columnName)));
                message.setActions((List) GsonProvider.getGson().fromJson(cPH.getString(cPH.getColumnIndex(MessageColumn.ACTIONS.columnName)), actionsType));
                messages.add(message);
            }
        } finally {
            if (cPH != null) {
                cPH.close();
            }
        }
        // History is attached only after the cursor is closed, through a new MessageHistoryTable
        // built on the DatabaseProvider from getInstance.
        new MessageHistoryTable(this.appContext, DatabaseProvider.getInstance(this.appContext)).attachHistory(messages);
        return messages;
    }
}
