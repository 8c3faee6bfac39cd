package de.rendavia.mticket.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.rendavia.mticket.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generic superclass for a SQLite Peer/ORM class/DAO
 *
 * @param <T> The type of the peer class, i.e. the type of the objects being stored.
 */
public abstract class NextSqlitePeer<T> {

    private static final String TAG = "NextSqlitePeer";

    private final Context mContext;

    private final DatabaseProvider mDatabaseProvider;

    public NextSqlitePeer(Context context) {
        this(context, DatabaseProvider.getInstance(context));
    }

    /**
     * Only the application context is kept, so a passed Activity context is not held by the peer.
     */
    public NextSqlitePeer(Context context, DatabaseProvider databaseProvider) {
        // Context must always be the application context
        this.mContext = context.getApplicationContext();
        this.mDatabaseProvider = databaseProvider;
    }

    public Context getContext() {
        return mContext;
    }

    public DatabaseProvider getDatabaseProvider() {
        return mDatabaseProvider;
    }

    @NonNull
    protected abstract String getTableName();

    @NonNull
    protected abstract String getPrimaryKeyColumn();

    @NonNull
    protected abstract String[] getAllColumns();

    /**
     * Appends the subclass's fixed filter to where, such as a per-backend condition, and returns
     * its arguments, or null when it adds none. Every query, replace and delete starts from this
     * filter.
     */
    protected abstract String[] appendConstraints(StringBuilder where);

    /**
     * Appends the item's key value, or a placeholder, after "column = ". Returns the arguments for
     * any placeholders, or null.
     */
    @Nullable
    protected abstract String[] appendPrimaryKeyValue(StringBuilder where, T item);

    /**
     * Appends the comma-separated key values that go inside "IN (...)". This is only called from
     * here with two or more items.
     */
    @Nullable
    protected abstract String[] appendPrimaryKeyList(@NonNull StringBuilder where,
                                                     @NonNull List<T> items);

    /**
     * Puts the constraint columns into every inserted row, so inserted rows match
     * appendConstraints afterwards.
     */
    protected abstract void addConstraints(ContentValues values);

    protected abstract void addItemValues(ContentValues values, T item);

    protected abstract T createItem(Cursor cursor);

    /**
     * Receives the new row id after each insert, or -1 if the insert failed.
     */
    protected void insertedId(@NonNull T item, long id) {
        // do nothing
    }

    /**
     * The loading function used for querying the database.
     *
     * @param where     SQL where clause (not including the "WHERE" keyword)
     * @param whereArgs Arguments for the where clause, these are automatically filled into the
     *                  placeholders in the where clause
     * @param orderBy   Definition of the sort order, this is included in the SQL statement using a
     *                  "ORDER BY" clause
     * @return A list of the items contained in the database
     */
    @NonNull
    public List<T> queryList(String where, String[] whereArgs, String orderBy) {
        // A null or empty where returns every row. The cursor is closed in finally, even if
        // createItem throws.
        SQLiteDatabase db = getDatabaseProvider().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), getAllColumns(), where, whereArgs, null, null, orderBy);
            return cursorToList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @NonNull
    public List<T> cursorToList(@NonNull Cursor cursor) {
        // An empty cursor returns Collections.emptyList(), which cannot be modified. Otherwise the
        // list starts at the first row, whatever the cursor's earlier position was.
        if (cursor.moveToFirst()) {
            List<T> items = new ArrayList<>(cursor.getCount());
            do {
                T item = createItem(cursor);
                items.add(item);
            } while (cursor.moveToNext());
            return items;
        }
        return Collections.emptyList();
    }

    /**
     * A null or empty list writes the constant "1" (all rows) for NOT IN and "0" (no rows) for IN,
     * so the where clause stays valid. A single item uses = or != instead of a one-element IN.
     */
    private String[] appendPrimaryKeyList(@Nullable List<T> items, @NonNull StringBuilder builder, boolean notIn) {
        if (items == null || items.size() == 0) {
            if (notIn) {
                builder.append("1");
            } else {
                builder.append("0");
            }
            return null;
        }
        builder.append(getPrimaryKeyColumn());
        if (items.size() == 1) {
            if (notIn) {
                builder.append(" != ");
            } else {
                builder.append(" = ");
            }
            return appendPrimaryKeyValue(builder, items.get(0));
        } else {
            if (notIn) {
                builder.append(" NOT IN (");
            } else {
                builder.append(" IN (");
            }
            String[] returnValues = appendPrimaryKeyList(builder, items);
            builder.append(")");
            return returnValues;
        }
    }

    @NonNull
    public List<T> queryAll(@Nullable List<T> items, boolean notIn, @Nullable String orderBy) {
        StringBuilder where = new StringBuilder();
        String[] args = appendConstraints(where);
        // " AND " is only added if the constraints wrote something. With no constraint, the where
        // is just the key part, e.g. "_ID IN (1,2)".
        appendAnd(where);
        String[] args2 = appendPrimaryKeyList(items, where, notIn);
        // Constraint arguments must come before key arguments to match the placeholder order in
        // the where string.
        args = concatArgs(args, args2);
        return queryList(where.toString(), args, orderBy);
    }

    /**
     * Replace all objects in the database that match the constraints with a new list of objects.
     *
     * @param items The new list of items. All other objects of the (backend specific) type will
     *              be deleted. If null or empty list, all objects are deleted.
     */
    public void replaceList(@Nullable List<T> items) {
        // The delete and all inserts share one transaction. If any step throws,
        // setTransactionSuccessful is skipped and the old rows remain.
        SQLiteDatabase db = getDatabaseProvider().getWritableDatabase();
        db.beginTransaction();
        try {

            StringBuilder where = new StringBuilder();
            String[] whereArgs = appendConstraints(where);

            // Removes every row matching the constraints first, so the given items become the
            // complete set.
            db.delete(getTableName(), where.toString(), whereArgs);

            if (items != null) {
                ContentValues cv = new ContentValues();
                for (T item : items) {
                    // cv is reused, so it is cleared; otherwise a column set for the previous item
                    // would carry over.
                    cv.clear();
                    addConstraints(cv);
                    addItemValues(cv, item);
                    // This is a plain insert, not a replace, so a conflicting row makes insert
                    // return -1, and that value goes to insertedId.
                    long id = db.insert(getTableName(), null, cv);
                    insertedId(item, id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert an object into the database. If an object with the same primary key already exists
     * it is replaced. The new id is passed to insertedId.
     *
     * @param item The object to insert
     * @return The primary key of the inserted object or -1, if the insert failed.
     */
    public long insert(@NonNull T item) {
        SQLiteDatabase db = getDatabaseProvider().getWritableDatabase();
        ContentValues cv = new ContentValues();
        addConstraints(cv);
        addItemValues(cv, item);
        // On a key or unique conflict, the existing row is removed and this one is inserted in its
        // place.
        long id = db.insertWithOnConflict(getTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        insertedId(item, id);
        return id;
    }

    /**
     * Insert multiple (different) objects into the database at once. Works the same way as the
     * singular insert function.
     *
     * @param items The objects to insert (iterated in correct order)
     */
    public void insertAll(@Nullable List<T> items) {
        // A null or empty list returns before any transaction is opened.
        if (items == null || items.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDatabaseProvider().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            for (T item : items) {
                cv.clear();
                addConstraints(cv);
                addItemValues(cv, item);
                long id = db.insertWithOnConflict(getTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                insertedId(item, id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete an object.
     *
     * @param item The object to delete (matches based on the primary key)
     */
    public void delete(T item) {
        SQLiteDatabase db = getDatabaseProvider().getWritableDatabase();
        db.beginTransaction();
        try {
            StringBuilder builder = new StringBuilder();
            String[] args1 = appendConstraints(builder);
            // Builds "constraints AND key = value". Constraint arguments come before the key
            // arguments to match the placeholder order.
            appendAnd(builder).append(getPrimaryKeyColumn()).append(" = ");
            String[] args2 = appendPrimaryKeyValue(builder, item);
            String[] whereArgs = concatArgs(args1, args2);
            db.delete(getTableName(), builder.toString(), whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete multiple objects from the database at once.
     *
     * @param items The objects to delete
     */
    public void deleteAll(@Nullable List<T> items) {
        deleteAll(items, false);
    }

    /**
     * Following the opposite logic of deleteAll, this function deletes all items NOT contained
     * in the list of items provided as a parameter.
     *
     * @param items A list of items to retain.
     */
    public void retainAll(@Nullable List<T> items) {
        deleteAll(items, true);
    }

    /**
     * With not=true, every row outside the list is deleted. A null or empty list then deletes all
     * rows within the constraints, while not=false deletes none.
     */
    public void deleteAll(@Nullable List<T> items, boolean not) {
        SQLiteDatabase db = getDatabaseProvider().getWritableDatabase();
        db.beginTransaction();
        try {
            StringBuilder builder = new StringBuilder();
            String[] args = appendConstraints(builder);
            appendAnd(builder);
            String[] args2 = appendPrimaryKeyList(items, builder, not);
            args = concatArgs(args, args2);
            db.delete(getTableName(), builder.toString(), args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A helper function that adds an " AND " to the StringBuilder, if it already contains some
     * text.
     *
     * @param builder The StringBuilder with some contents
     * @return The StringBuilder parameter, for easier use.
     */
    public static StringBuilder appendAnd(StringBuilder builder) {
        if (builder.length() > 0) {
            builder.append(" AND ");
        }
        return builder;
    }

    /**
     * A helper function for combining two argument arrays, so that queries can be executed without
     * manually managing the number of placeholder arguments.
     *
     * @param baseArgs The primary arguments, may be null or empty
     * @param extra    The additional arguments appended to the output array, may be null or empty
     * @return baseArgs, extra or a new array containing both input arrays.
     */
    public static String[] concatArgs(String[] baseArgs, String... extra) {
        // When either array is null or empty, the other array itself is returned, not a copy. Both
        // null gives null. For example, {"a"} and {"b","c"} give {"a","b","c"}.
        if (baseArgs == null || baseArgs.length <= 0) {
            return extra;
        } else if (extra == null || extra.length <= 0) {
            return baseArgs;
        } else {
            String[] newArgs = new String[baseArgs.length + extra.length];
            System.arraycopy(baseArgs, 0, newArgs, 0, baseArgs.length);
            System.arraycopy(extra, 0, newArgs, baseArgs.length, extra.length);
            return newArgs;
        }
    }

}
