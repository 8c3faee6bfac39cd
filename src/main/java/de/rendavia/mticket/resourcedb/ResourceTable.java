package de.rendavia.mticket.resourcedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.NextSqlitePeer;
import de.rendavia.mticket.log.SqlUtils;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.services.resources.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Convenience functionality for working with the resources in the database.
 */
public final class ResourceTable extends NextSqlitePeer
{
    /**
     * Path of the directory to be used for storing the raw resource contents.
     */
    public static String getStorageDir(final Context context)
    {
        // Raw resource contents live in a "tick" subdirectory of the app's private files
        // directory. resolvePath builds file paths from this directory, so renaming it makes files
        // that are already stored unreachable.
        return context.getFilesDir() + File.separator + "tick";
    }

    /**
     * All columns of the resource table.
     */
    private static final String[] resourceColumns = { "identifier", "hash", "mimetype", "size", "url" };

    /**
     * {@inheritDoc} Creates an item out of the given cursor by looking for the specific columns associated to the
     * resource entity.
     */
    @Override
    protected Object createItem(Cursor cursor)
    {
        // Use column name based assignment to ensure that order does not matter
        return new ImageRequest(cursor.getString(cursor.getColumnIndex("identifier")), cursor.getString(
                cursor.getColumnIndex("hash")), cursor.getString(cursor.getColumnIndex("mimetype")), cursor
                                                                .getInt(cursor.getColumnIndex("size")), cursor
                                                                .getString(cursor.getColumnIndex("url")));
    }

    /**
     * Resources can have optional constraints.
     */
    @Override
    protected String[] appendConstraints(StringBuilder where)
    {
        // With no backend the query stays unfiltered, and returning null adds no extra selection
        // arguments.
        if (backend == null) {
            return null;
        }

        // This single placeholder is bound to the single-element array returned below, so the two
        // must change together.
        appendAnd(where).append("backend = ?");

        return new String[] { backend };
    }

    /**
     * Resources can be constrained by a certain backend group.
     */
    @Override
    protected void addConstraints(ContentValues values)
    {
        // Every stored row is tagged with its backend group, so an instance with a null backend
        // can only be used for queries.
        if (backend == null) {
            // Constraints only needed for queries
            throw new UnsupportedOperationException("Only queries allowed when backend == null");
        }

        values.put("backend", backend);
    }

    /**
     * {@inheritDoc} Returns all columns as specified in {@link #resourceColumns}.
     */
    @NonNull
    @Override
    protected String[] getAllColumns()
    {
        return resourceColumns;
    }

    /**
     * The resource table is identified by the 'identifier' column (which is primary key).
     *
     * @return Name of the primary key column.
     */
    @NonNull
    @Override
    protected String getPrimaryKeyColumn()
    {
        return "identifier";
    }

    /**
     * The resource table is identified by the 'identifier' column (which is primary key).
     */
    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder where, Object o)
    {
        // Any item other than an ImageRequest fails here with a ClassCastException.
        final ImageRequest resource = ((ImageRequest) o);

        where.append("?");

        // This one argument fills the single placeholder appended above.
        return new String[] { resource.getKey() };
    }

    /**
     * The resource table is identified by the 'identifier' column (which is primary key).
     */
    @Override
    protected String[] appendPrimaryKeyList(@NonNull StringBuilder where, @NonNull List items)
    {
        final int count = items.size();

        // One placeholder is appended per item, and the keys below fill them in list order. For
        // example, three items give three placeholders and a three-element key array.
        SqlUtils.appendPlaceholders(where, count);

        final String[] keys = new String[count];

        for (int i = 0; i != count; i++) {
            keys[i] = ((ImageRequest) items.get(i)).getKey();
        }

        return keys;
    }

    /**
     * {@inheritDoc} Fills the {@link ContentValues} object with keys based on the specific resource entity's values.
     */
    @Override
    protected void addItemValues(ContentValues values, Object o)
    {
        final ImageRequest resource = ((ImageRequest) o);

        values.put("identifier", resource.getKey());
        values.put("hash", resource.getHash());
        values.put("mimetype", resource.getMimeType());
        // Size is stored as an int and read back with getInt in createItem.
        values.put("size", resource.getSize());
        values.put("url", resource.getUrl());
    }

    /**
     * Resources are stored in the 'resource' table.
     *
     * @return Name of the resource table.
     */
    @NonNull
    @Override
    protected String getTableName()
    {
        return "resource";
    }

    /**
     * Backend group to filter on; may be {@code null}.
     */
    private String backend;

    /**
     * Constructor.
     *
     * @param context The database connection context.
     * @param dbp The database provider.
     * @param backend Name of the backend group which should be filtered on. If set to {@code null}, no filtering is
     *            performed.
     */
    public ResourceTable(Context context, DatabaseProvider dbp, String backend)
    {
        super(context, dbp);
        this.backend = backend;
    }

    /**
     * Returns the last stored hash of this backend.
     * <p>
     * Note that this function only works if the backend is set, i.e. not {@code null}.
     * </p>
     *
     * @return Hash of the last request.
     */
    public String getHash()
    {
        if (backend == null) {
            throw new UnsupportedOperationException("Backend is not set");
        }

        // Returns null while no hash has been stored for this backend.
        return findHashByBackend(backend);
    }

    /**
     * Sets the hash for the resource table of the specific backend. Any previous value is overwritten.
     * <p>
     * This function only works if a backend is set on this object.
     * </p>
     *
     * @param hash Hash value to store.
     */
    public void setHash(String hash)
    {
        if (backend == null) {
            throw new UnsupportedOperationException("Backend is not set");
        }

        final String backendKey = backend;

        // INSERT OR REPLACE overwrites any existing row that conflicts on a unique constraint of
        // resource_hash, instead of failing.
        getDatabaseProvider().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO resource_hash (backend, hash) VALUES (?, ?);",
                new String[] { backendKey, hash });
    }

    /**
     * Finds the last known hash value stored in the 'resource_hash' table per backend 'group'.
     *
     * @param backendFilter Filter to use.
     * @return Stored hash. May be {@code null} if not yet matching.
     */
    private String findHashByBackend(String backendFilter)
    {
        Cursor cursor = null;

        try {
            final String[] args = new String[] { backendFilter };

            cursor = getDatabaseProvider().getReadableDatabase().query("resource_hash", new String[] { "hash" },
                    "backend = ?", args, null, null, null, null);

            // No hash row exists for this backend yet.
            if (!(cursor.moveToFirst())) {
                return null;
            }

            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resolves the resource name out of the database and returns a full path on the file system.
     *
     * @param name Logical resource name as used by the software.
     * @return Absolute path to the matching resource, suitable for opening on the file system. If the resource is not
     *         available in the database {@code null} is returned.
     */
    private String resolvePath(String name)
    {
        // The lookup matches on identifier only. The backend constraint of this instance is not
        // applied, so an identifier resolves whatever backend it was stored under.
        final SQLiteDatabase db = getDatabaseProvider().getWritableDatabase();
        final String[] args = new String[] { name };
        Cursor cursor = null;

        try {
            cursor = db.query(getTableName(), new String[] { "hash" }, "identifier = ?", args, null, null, null, null);

            if (!(cursor.moveToFirst())) {
                return null;
            }

            final String hash = cursor.getString(0);

            // The file path depends only on the storage directory and the stored hash. Resources
            // that share a hash therefore resolve to the same file.
            return FileUtils.getPathForSha1(getStorageDir(getContext()), hash);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tries to open the resource for the given resource identifier.
     *
     * @param identifier Key to lookup.
     * @return Input stream on the loaded resource. May be {@code null} if no corresponding resource exists.
     */
    public InputStream openResource(String identifier)
    {
        // A null path means the identifier has no row in the table.
        final String path = resolvePath(identifier);

        if (path == null) {
            return null;
        }

        try {
            return new FileInputStream(new File(path));
        } catch (FileNotFoundException exception) {
            LogCat.stackTrace("ResourcePeer", "openResourceByKey", exception);
            return null;
        }
    }
}
