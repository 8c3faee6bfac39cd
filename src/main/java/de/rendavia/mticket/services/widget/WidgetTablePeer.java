package de.rendavia.mticket.services.widget;

import android.content.ContentValues;
import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.NextSqlitePeer;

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
        where.append(idOf(item));
        return null;
    }

    @Override
    protected String[] appendPrimaryKeyList(StringBuilder where, List<T> items) {
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                where.append(", ");
            }
            where.append(idOf(items.get(i)));
        }
        return null;
    }

    @Override
    protected void addConstraints(ContentValues values) {
    }
}
