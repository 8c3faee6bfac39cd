/*
 * Stores credential entries in the htaccess_storage table, keyed by protocol, port, host and
 * realm, encrypting username and password on write and decrypting them on read. toContentValues
 * builds the row, and readEntry maps a cursor row back. Both create an XorKeyBuilder from the
 * entry and pass it to CipherUtil, so a stored row reads back correctly only when the builder
 * yields the same key for it both times. The two finders select rows either by host and realm or
 * by the protocol, port and host of a URL, and both decode each matching row through readEntry.
 */
package de.rendavia.mticket.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.crypto.CipherUtil;
import de.rendavia.mticket.crypto.XorKeyBuilder;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.database.SqlitePeer;
import de.rendavia.mticket.model.htaccess.HtaccessEntry;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class HtaccessTable extends SqlitePeer {
    /**
     * Public, and also used as the primary key column and when reading the id back.
     */
    public static final String idColumn = HtaccessColumn.HTACCESS_ID.columnName;

    @Override
    protected final ContentValues toContentValues(ContentValues values, Object o) {
        HtaccessEntry entry = (HtaccessEntry) o;
        values.put(HtaccessColumn.PROTOCOL.columnName, entry.getProtocol());
        // The port is stored as an integer, which findByUrl later compares against the URL's port.
        values.put(HtaccessColumn.PORT.columnName, Integer.valueOf(entry.getPort()));
        values.put(HtaccessColumn.HOST.columnName, entry.getHost());
        values.put(HtaccessColumn.REALM.columnName, entry.getRealm());
        // credentials are stored encrypted with a key derived from the entry
        XorKeyBuilder keyBuilder = new XorKeyBuilder(entry);
        values.put(HtaccessColumn.USERNAME.columnName, CipherUtil.encrypt(entry.getUsername(), keyBuilder));
        values.put(HtaccessColumn.PASSWORD.columnName, CipherUtil.encrypt(entry.getPassword(), keyBuilder));
        return values;
    }

    @Override
    protected final String getPrimaryKeyColumn() {
        return idColumn;
    }

    public HtaccessTable(Context context, DatabaseProvider databaseProvider) {
        super(context, databaseProvider);
    }

    @Override
    protected final String getTableName() {
        return "htaccess_storage";
    }

    /**
     * Maps the current cursor row to an entry and decrypts the username and password with the same
     * key derivation toContentValues uses.
     */
    private static HtaccessEntry readEntry(Cursor cursor) {
        HtaccessEntry entry = new HtaccessEntry();
        entry.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
        entry.setProtocol(cursor.getString(cursor.getColumnIndex(HtaccessColumn.PROTOCOL.columnName)));
        entry.setPort(cursor.getInt(cursor.getColumnIndex(HtaccessColumn.PORT.columnName)));
        entry.setHost(cursor.getString(cursor.getColumnIndex(HtaccessColumn.HOST.columnName)));
        entry.setRealm(cursor.getString(cursor.getColumnIndex(HtaccessColumn.REALM.columnName)));
        // The builder is made only after id, protocol, port, host and realm are filled, while
        // username and password are still unset, so it sees the entry in that state.
        XorKeyBuilder keyBuilder = new XorKeyBuilder(entry);
        entry.setUsername(CipherUtil.decrypt(cursor.getString(cursor.getColumnIndex(HtaccessColumn.USERNAME.columnName)), keyBuilder));
        entry.setPassword(CipherUtil.decrypt(cursor.getString(cursor.getColumnIndex(HtaccessColumn.PASSWORD.columnName)), keyBuilder));
        return entry;
    }

    public final List<HtaccessEntry> findByHostAndRealm(String host, String realm) {
        // Capacity 4 is only an initial size; the list grows with any number of matches and is
        // empty, not null, when nothing matches.
        List<HtaccessEntry> entries = new ArrayList<>(4);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(HtaccessColumn.HOST.columnName).append(" = ?");
        whereClause.append(" AND ").append(HtaccessColumn.REALM.columnName).append(" = ?");
        // Host and realm are bound as arguments in placeholder order rather than spliced into the
        // SQL text.
        String[] whereArgs = new String[]{host, realm};
        Cursor cursor = this.db.query("htaccess_storage", null, whereClause.toString(), whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            entries.add(readEntry(cursor));
        }
        cursor.close();
        return entries;
    }

    public final List<HtaccessEntry> findByUrl(URL url) {
        // getPort returns -1 when the URL names no port, so the scheme default is used instead; an
        // https URL without a port is looked up with port 443.
        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }
        String protocol = url.getProtocol();
        String host = url.getHost();
        List<HtaccessEntry> entries = new ArrayList<>(4);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(HtaccessColumn.PROTOCOL.columnName).append(" = ?");
        whereClause.append(" AND ").append(HtaccessColumn.PORT.columnName).append(" = ?");
        whereClause.append(" AND ").append(HtaccessColumn.HOST.columnName).append(" = ?");
        // Arguments follow placeholder order: protocol, port, host. Realm is not matched here, so
        // entries for several realms on one server are all returned.
        String[] whereArgs = new String[]{protocol, String.valueOf(port), host};
        Cursor cursor = this.db.query("htaccess_storage", null, whereClause.toString(), whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            entries.add(readEntry(cursor));
        }
        cursor.close();
        return entries;
    }
}
