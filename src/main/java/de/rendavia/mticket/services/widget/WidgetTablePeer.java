/*
 * Adapts NextSqlitePeer to the widget tables. It adds no extra where constraints or values, and
 * builds key clauses from idOf alone, so rows are matched only by their key.
 */
package de.rendavia.mticket.services.widget;

import android.content.ContentValues;
import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.NextSqlitePeer;
import de.rendavia.mticket.log.SqlUtils;

import java.util.List;

/**
 * What the peers of the widget tables share: rows of every backend, keyed by the item's number.
 */
abstract class WidgetTablePeer<T> extends NextSqlitePeer<T> {
    WidgetTablePeer(Context context) {
        super(context, DatabaseProvider.getInstance(context));
    }

    /** The item's primary key. */
    protected abstract long idOf(T item);

    @Override
    protected String[] appendConstraints(StringBuilder where) {
        return null;
    }

    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder where, T item) {
        where.append("?");
        // The key is passed as a string argument behind a single placeholder.
        return new String[]{String.valueOf(idOf(item))};
    }

    @Override
    protected String[] appendPrimaryKeyList(StringBuilder where, List<T> items) {
        // One argument per item in list order: items with ids 3 and 7 give ["3","7"] and two
        // placeholders from SqlUtils.
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(idOf(items.get(i)));
        }
        SqlUtils.appendPlaceholders(where, ids.length);
        return ids;
    }

    @Override
    protected void addConstraints(ContentValues values) {
    }
}
