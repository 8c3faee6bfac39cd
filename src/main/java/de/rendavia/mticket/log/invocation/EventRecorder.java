/*
 * Maps EventEntry onto rows of the invocation table through the NextSqlitePeer hooks:
 * addItemValues writes the columns, createItem reads them back, and insertedId passes the new row
 * id back to the entry. The primary key is _ID alone, with no extra constraints on any query or
 * insert. The entry's level is stored in the kind column.
 */
package de.rendavia.mticket.log.invocation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.NextSqlitePeer;
import de.rendavia.mticket.log.SqlUtils;

/**
 * Stores EventEntries in the "invocation" table. flush() trims the log to its newest MAX_ENTRIES.
 */
public class EventRecorder extends NextSqlitePeer<EventEntry> {
    static final int MAX_ENTRIES = 500;
    /**
     * These names must match the ones used in addItemValues and createItem.
     */
    private static final String[] COLUMNS = {"_ID", "time", "type", "kind", "method", "args", "result", "exception"};

    public EventRecorder(Context context, DatabaseProvider provider) {
        super(context, provider);
    }

    /** Removes all but the newest MAX_ENTRIES entries. */
    public void flush() {
        // Keeps the newest rows by time, with ties broken by the higher _ID; e.g. 520 rows lose
        // their 20 oldest, and fewer than 500 lose none.
        getDatabaseProvider().getWritableDatabase().execSQL(
                "DELETE FROM invocation WHERE _ID NOT IN (SELECT _ID FROM invocation ORDER BY time DESC, _ID DESC LIMIT ?)",
                new Object[]{MAX_ENTRIES});
    }

    @Override
    protected String getTableName() {
        return "invocation";
    }

    @Override
    protected String getPrimaryKeyColumn() {
        return "_ID";
    }

    @Override
    protected String[] getAllColumns() {
        return COLUMNS;
    }

    @Override
    protected String[] appendConstraints(StringBuilder where) {
        // Appends nothing and returns no arguments, so only the primary key narrows a query.
        return null;
    }

    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder where, EventEntry item) {
        where.append("?");
        // The single placeholder is bound to the entry's id as text.
        return new String[]{String.valueOf(item.getId())};
    }

    @Override
    protected String[] appendPrimaryKeyList(@NonNull StringBuilder where, @NonNull List<EventEntry> items) {
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(items.get(i).getId());
        }
        // E.g. ids 7 and 9 give "?,?" with the arguments "7" and "9"; an empty list adds no
        // placeholders.
        SqlUtils.appendPlaceholders(where, ids.length);
        return ids;
    }

    @Override
    protected void addConstraints(ContentValues values) {
    }

    @Override
    protected void addItemValues(ContentValues values, EventEntry item) {
        values.put("time", item.getTime());
        values.put("type", item.getType());
        values.put("kind", item.getLevel());
        values.put("method", item.getMethod());
        // Arguments and result are stored as JSON text, or null when absent, and createItem parses
        // them back.
        values.put("args", item.getArgumentsJson() != null ? item.getArgumentsJson().toString() : null);
        values.put("result", item.getResultJson() != null ? item.getResultJson().toString() : null);
        values.put("exception", item.getException());
    }

    @Override
    protected void insertedId(@NonNull EventEntry item, long id) {
        // Without the id, later updates or deletes by primary key would target _ID 0.
        item.setId(id);
    }

    @Override
    protected EventEntry createItem(Cursor cursor) {
        String args = cursor.getString(cursor.getColumnIndexOrThrow("args"));
        String result = cursor.getString(cursor.getColumnIndexOrThrow("result"));
        // The args column must hold a JSON object, or getAsJsonObject throws.
        JsonObject arguments = args != null ? JsonParser.parseString(args).getAsJsonObject() : null;
        JsonElement resultJson = result != null ? JsonParser.parseString(result) : null;
        // The level comes from the kind column as stored and is not derived again.
        return new EventEntry(cursor.getLong(cursor.getColumnIndexOrThrow("_ID")),
                cursor.getLong(cursor.getColumnIndexOrThrow("time")),
                cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                cursor.getInt(cursor.getColumnIndexOrThrow("kind")),
                cursor.getString(cursor.getColumnIndexOrThrow("method")),
                arguments, resultJson,
                cursor.getString(cursor.getColumnIndexOrThrow("exception")));
    }
}
