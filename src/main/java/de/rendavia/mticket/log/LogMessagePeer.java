/*
 * Persists LogMessage objects in the log_messages table and reads them back grouped by delivery
 * state. toContentValues turns a message into column values, storing its params list as JSON, and
 * fromCursor rebuilds a message from a row. The three queries all filter on the current backend
 * key from BackendManager and on errorcount. Zero means not yet tried, above zero with a past
 * retry date means due for retry, and above three means the message is deleted.
 */
package de.rendavia.mticket.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.NameValue;
import de.rendavia.mticket.model.log.LogMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class LogMessagePeer extends SqlitePeer {

    public static final String PRIMARY_KEY = MessageColumn.MESSAGE_ID.columnName;

    /**
     * The TypeToken subclass keeps the List<NameValue> element type at runtime, so Gson can write
     * and read the params list with its element types.
     */
    private static final Type paramsType = new TypeToken<List<NameValue>>() {}.getType();

    public LogMessagePeer(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected String getTableName() {
        return "log_messages";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return PRIMARY_KEY;
    }

    @Override
    protected ContentValues toContentValues(ContentValues cv, Object object) {
        LogMessage msg = (LogMessage) object;

        // Without an id the message_id column is left out of the values entirely.
        if (msg.hasMessageId()) {
            cv.put(MessageColumn.MESSAGE_ID.columnName, msg.getMessageId());
        }

        cv.put(MessageColumn.BACKEND_KEY.columnName, msg.getBackendKey());
        cv.put(MessageColumn.MESSAGE_CODE.columnName, msg.getType());
        cv.put(MessageColumn.MESSAGE.columnName, msg.getMessage());
        cv.put(MessageColumn.DATE.columnName, msg.getDate());
        // Params are stored in one JSON text column; fromCursor decodes it with the same type.
        String params = GsonProvider.getGson().toJson(msg.getParams(), paramsType);
        cv.put(MessageColumn.PARAMS.columnName, params);
        cv.put(MessageColumn.ERRORCOUNT.columnName, msg.getErrorCount());
        cv.put(MessageColumn.RETRYDATE.columnName, msg.getRetryDate());

        return cv;
    }

    /**
     * Looks up each column by name, so the cursor must include every column, as the queries below
     * ensure by passing a null column list.
     */
    private static LogMessage fromCursor(Cursor cursor) {
        LogMessage msg = new LogMessage();
        msg.setMessageId(cursor.getInt(cursor.getColumnIndex(MessageColumn.MESSAGE_ID.columnName)));
        msg.setBackendKey(cursor.getString(cursor.getColumnIndex(MessageColumn.BACKEND_KEY.columnName)));
        msg.setType(cursor.getString(cursor.getColumnIndex(MessageColumn.MESSAGE_CODE.columnName)));
        msg.setMessage(cursor.getString(cursor.getColumnIndex(MessageColumn.MESSAGE.columnName)));
        msg.setDate(cursor.getString(cursor.getColumnIndex(MessageColumn.DATE.columnName)));
        String paramsJson = cursor.getString(cursor.getColumnIndex(MessageColumn.PARAMS.columnName));
        msg.setParams(GsonProvider.getGson().<List<NameValue>>fromJson(paramsJson, paramsType));
        msg.setErrorCount(cursor.getInt(cursor.getColumnIndex(MessageColumn.ERRORCOUNT.columnName)));
        msg.setRetryDate(cursor.getLong(cursor.getColumnIndex(MessageColumn.RETRYDATE.columnName)));
        return msg;
    }

    public List<LogMessage> getUnsentMessages() {
        List<LogMessage> requests = new ArrayList<>();

        // Getting cursor object
        String selection = MessageColumn.BACKEND_KEY.columnName + " = ? AND " + MessageColumn.ERRORCOUNT.columnName + " = ?";
        String[] selectionArgs = {BackendManager.getInstance().getKey(), "0"};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);

        // looping through all rows and adding to list
        while (cursor.moveToNext()) {
            LogMessage msg = fromCursor(cursor);
            requests.add(msg);
        }

        cursor.close();

        return requests;
    }

    public List<LogMessage> getRetryableMessages() {
        List<LogMessage> requests = new ArrayList<>();

        // Getting cursor object
        String selection = MessageColumn.BACKEND_KEY.columnName + " = ? AND " + MessageColumn.ERRORCOUNT.columnName + " > ? AND " + MessageColumn.RETRYDATE.columnName + " < ?";
        // A message is due once it has failed at least once and its retrydate, in milliseconds, is
        // before the current time; e.g. retrydate 1000 with a current time of 1500 matches.
        String[] selectionArgs = {BackendManager.getInstance().getKey(), "0", String.valueOf(System.currentTimeMillis())};
        Cursor cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, null);

        // looping through all rows and adding to list
        while (cursor.moveToNext()) {
            LogMessage msg = fromCursor(cursor);
            requests.add(msg);
        }

        cursor.close();

        return requests;
    }

    public int deleteFailedMessages() {
        String whereClause = MessageColumn.BACKEND_KEY.columnName + " = ? AND " + MessageColumn.ERRORCOUNT.columnName + " > ?";
        // Only messages with more than three errors, that is four or more, are removed; the method
        // returns the count from the delete call.
        String[] params = {BackendManager.getInstance().getKey(), "3"};

        return db.delete(getTableName(), whereClause, params);
    }
}
