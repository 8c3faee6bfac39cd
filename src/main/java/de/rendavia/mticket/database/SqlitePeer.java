package de.rendavia.mticket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.common.LogCat;

import java.util.List;

/**
 * SqlitePeer is a base class for all other with a local SQLite database storage connected peers.
 * Implementations can use this peer to perform all common database operations.
 */
public abstract class SqlitePeer<T> {
    protected DatabaseProvider provider;
    protected SQLiteDatabase db;
    protected Context appContext;

    protected abstract ContentValues toContentValues(ContentValues contentValues, T t);

    protected abstract String getTableName();

    protected abstract String getPrimaryKeyColumn();

    /**
     * Construct a new instance of SqlitePeer for the given DatabaseProvider.
     * @param context Context for retrieving the Application Context.
     * @param provider DatabaseProvider supplying the writable database.
     */
    public SqlitePeer(Context context, DatabaseProvider provider) {
        this.provider = provider;
        db = this.provider.getWritableDatabase();
        appContext = context.getApplicationContext();
    }

    /**
     * Save the given data item to the database.
     * @param data data to save.
     * @return return value of the database.
     */
    public final long save(T data) {
        return insert(toContentValues(new ContentValues(), data));
    }

    /**
     * Save the given data item to the database.
     * @param meta data to save.
     * @return return value of the database.
     */
    @SuppressWarnings("unchecked")
    public int saveMeta(Object meta) {
        return (int) save((T) meta);
    }

    /**
     * Save all data items in the given list to the database.
     * @param data list of data to save.
     */
    public final void saveAll(List<T> data) {
        if (data != null && data.size() > 0) {
            this.db.beginTransaction();
            try {
                for (T item : data) {
                    save(item);
                }
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                LogCat.e("SQLitePeer", e.getClass().getSimpleName() + " in save(List<T>): " + e.getMessage());
            } finally {
                this.db.endTransaction();
            }
        }
    }

    protected long insert(ContentValues contentValues) {
        // 5 = SQLiteDatabase.CONFLICT_REPLACE
        return this.db.insertWithOnConflict(getTableName(), null, contentValues, 5);
    }

    /**
     * Update the data item with the specified key. If there is no data with the specified key, no
     * operation is performed.
     * @param cv contentValues.
     * @param primaryKey primary key of the item to update.
     */
    protected final void updateByKey(ContentValues cv, String primaryKey) {
        cv.remove(getPrimaryKeyColumn());
        this.db.update(getTableName(), cv, getPrimaryKeyColumn() + " = ?", new String[]{primaryKey});
    }

    /**
     * Update the data item with the specified data item. If there is no data with the specified key,
     * no operation is performed.
     * @param t data item.
     */
    public final void update(T t) {
        ContentValues toContentValues = toContentValues(new ContentValues(), t);
        String asString = toContentValues.getAsString(getPrimaryKeyColumn());
        if (asString != null) {
            updateByKey(toContentValues, asString);
        }
    }

    /**
     * Delete the data item with the specified data item. If there is no data with the specified key,
     * no operation is performed.
     * @param data data item.
     * @return return value of the database.
     */
    public int delete(T data) {
        String asString = toContentValues(new ContentValues(), data).getAsString(getPrimaryKeyColumn());
        return this.db.delete(getTableName(), getPrimaryKeyColumn() + " = ?", new String[]{String.valueOf(asString)});
    }

    /**
     * Delete all data items found in the given data list from the database.
     * @param dataList data list.
     * @return number of items successfully deleted.
     */
    public final int deleteAll(List<T> dataList) {
        int i = 0;
        if (dataList != null && dataList.size() > 0) {
            this.db.beginTransaction();
            try {
                for (T item : dataList) {
                    i += delete(item);
                }
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                LogCat.e("SQLitePeer", e.getClass().getSimpleName() + " in delete(List<T>): " + e.getMessage());
                i = 0;
            } finally {
                this.db.endTransaction();
            }
        }
        return i;
    }

    /**
     * Clear all data items from the database.
     * @return number of items cleared.
     */
    public int clear() {
        return this.db.delete(getTableName(), null, null);
    }
}
