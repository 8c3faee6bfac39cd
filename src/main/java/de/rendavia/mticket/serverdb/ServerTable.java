package de.rendavia.mticket.serverdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.NextSqlitePeer;
import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.util.List;

/**
 * Database access to the {@link TConnectServer} entity.
 */
public final class ServerTable extends NextSqlitePeer
{
    /**
     * All columns of the connect server table.
     */
    private static final String[] serverColumns = new String[] { "_ID", "backend", "server_id", "label",
            "auth_uri", "done_uri", "request_code_param", "request_error_param", "request_error_desc_param",
            "logo_ident"
    };

    /**
     * Constructor.
     * <p>
     * Accesses the database group using the default {@link DatabaseProvider} instance.
     * </p>
     *
     * @param context The database connection context.
     */
    public ServerTable(Context context)
    {
        // Uses the shared DatabaseProvider instance for this context.
        this(context, DatabaseProvider.getInstance(context));
    }

    /**
     * Constructor.
     *
     * @param context The database connection context.
     * @param dbp The database provider for access to the database group.
     */
    public ServerTable(Context context, DatabaseProvider dbp)
    {
        super(context, dbp);
    }

    /**
     * Creates a connect server entity out of the given cursor by looking for the specific columns associated to the
     * connect server entity.
     */
    @Override
    protected Object createItem(Cursor cursor)
    {
        // The column-to-field mapping lives in TConnectServer.fromCursor, not in serverColumns.
        return TConnectServer.fromCursor(cursor);
    }

    /**
     * Applies no additional constraints on the where-clause.
     */
    @Override
    protected String[] appendConstraints(StringBuilder where)
    {
        // No extra arguments are added, so rows of every backend are visible.
        return null;
    }

    /**
     * Applies no additional constraints when storing data into the table.
     */
    @Override
    protected void addConstraints(ContentValues values)
    {
        // nop
    }

    /**
     * Returns all columns as specified in {@link #serverColumns}.
     *
     * @see #serverColumns
     */
    @NonNull
    @Override
    protected String[] getAllColumns()
    {
        return serverColumns;
    }

    /**
     * The connect server table is identified by the 'server_id' column (primary key).
     *
     * @return Name of the primary key column.
     */
    @NonNull
    @Override
    protected String getPrimaryKeyColumn()
    {
        return "server_id";
    }

    /**
     * {@inheritDoc} Fills the {@link ContentValues} object with keys based on the specific connect server entity's
     * values.
     *
     * @param values Values to be set upon the table.
     * @param item Entity providing the actual values.
     */
    @Override
    protected void addItemValues(ContentValues values, Object item)
    {
        final TConnectServer server = (TConnectServer) item;
        values.put("server_id", server.getServerId());
        if (server.getBackend() == null) {
            // A server without its own backend is stored under the backend active at save time.
            // The same entity saved while different backends are active therefore gets different
            // backend values.
            values.put("backend", BackendManager.getInstance().getKey());
        }
        else {
            values.put("backend", server.getBackend());
        }
        values.put("label", server.getLabel());
        values.put("auth_uri", server.getAuthUri());
        values.put("done_uri", server.getDoneUri());
        values.put("logo_ident", server.getLogoIdent());
        values.put("request_code_param", server.getRequestCodeParam());
        values.put("request_error_param", server.getRequestErrorParam());
        values.put("request_error_desc_param", server.getRequestErrorDescParam());
    }

    /**
     * The connect server is identified by the 'server_id' column (primary key).
     */
    @Override
    protected String[] appendPrimaryKeyValue(StringBuilder where, Object item)
    {
        // The server id is written straight into the clause instead of as a placeholder, which is
        // why no arguments are returned.
        final TConnectServer server = ((TConnectServer) item);

        where.append(server.getServerId());

        return null;
    }

    /**
     * The connect server table is identified by the 'server_id' column (primary key).
     */
    @Override
    protected String[] appendPrimaryKeyList(@NonNull StringBuilder where, @NonNull List items)
    {
        // Each id is followed by a comma and the last comma is trimmed afterwards. For example,
        // ids 3 and 7 produce "3,7".
        for (Object item : items) {
            final TConnectServer server = (TConnectServer) item;
            where.append(server.getServerId());
            where.append(",");
        }

        where.setLength(where.length() - 1);

        return null;
    }

    /**
     * Connect servers are stored in the 'tconnect_server' table.
     *
     * @return Name of the connect server table.
     */
    @NonNull
    @Override
    protected String getTableName()
    {
        return "tconnect_server";
    }
}
