/*
 * Persists dates into the "holidays" table through the SqlitePeer base, supplying the table name,
 * the primary key column and the conversion of a value into ContentValues.
 */
package de.rendavia.mticket.persistence;

import android.content.ContentValues;
import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;

import java.util.Date;

public final class HolidayTable extends SqlitePeer {

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        // The object must be a Date, or the cast throws ClassCastException; it is stored as epoch
        // milliseconds, and no primary key value is put.
        values.put(HolidayColumn.HOLIDAYS.columnName, ((Date) o).getTime());
        return values;
    }

    public HolidayTable(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected final String getTableName() {
        return "holidays";
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return "holidays_id";
    }
}
