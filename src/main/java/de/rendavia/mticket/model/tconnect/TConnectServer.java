/*
 * Holds one login server's settings as nine fields that come either from a database row through
 * fromCursor or from a Parcel through CREATOR. After that they are only read through getters. Both
 * factories start from the empty constructor and assign the private fields directly. writeToParcel
 * and createFromParcel must handle the fields in the same order: the id as a long first, then
 * eight strings.
 */
package de.rendavia.mticket.model.tconnect;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A T-Connect login server: the page the user signs in on, the done URI it returns to and the
 * query parameters that carry the code or the error there. Stored in the tconnect_server table.
 */
public class TConnectServer implements Parcelable {
    /**
     * Field names follow the column names that fromCursor looks up, one column per field.
     */
    private long server_id;
    private String backend;
    private String label;
    private String auth_uri;
    private String done_uri;
    private String request_code_param;
    private String request_error_param;
    private String request_error_desc_param;
    private String logo_ident;

    /**
     * Leaves every field at its default (id 0, strings null) until fromCursor or CREATOR fills it.
     */
    public TConnectServer() {
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move it to a row first;
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, and a NULL
     * string column yields null.
     */
    public static TConnectServer fromCursor(Cursor cursor) {
        TConnectServer server = new TConnectServer();
        server.server_id = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"));
        server.backend = cursor.getString(cursor.getColumnIndexOrThrow("backend"));
        server.label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
        server.auth_uri = cursor.getString(cursor.getColumnIndexOrThrow("auth_uri"));
        server.done_uri = cursor.getString(cursor.getColumnIndexOrThrow("done_uri"));
        server.request_code_param = cursor.getString(cursor.getColumnIndexOrThrow("request_code_param"));
        server.request_error_param = cursor.getString(cursor.getColumnIndexOrThrow("request_error_param"));
        server.request_error_desc_param = cursor.getString(cursor.getColumnIndexOrThrow("request_error_desc_param"));
        server.logo_ident = cursor.getString(cursor.getColumnIndexOrThrow("logo_ident"));
        return server;
    }

    public long getServerId() {
        return server_id;
    }

    public String getBackend() {
        return backend;
    }

    public String getLabel() {
        return label;
    }

    /** The login page. */
    public String getAuthUri() {
        return auth_uri;
    }

    /** The URI the login page returns to with the code or the error. */
    public String getDoneUri() {
        return done_uri;
    }

    /**
     * Returns the name of a query parameter, not the value it carries.
     */
    public String getRequestCodeParam() {
        return request_code_param;
    }

    public String getRequestErrorParam() {
        return request_error_param;
    }

    public String getRequestErrorDescParam() {
        return request_error_desc_param;
    }

    /** The name of the server's logo resource. */
    public String getLogoIdent() {
        return logo_ident;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values in a fixed order: the long id, then backend, label, both URIs, the three
        // parameter names and the logo name; CREATOR reads them back in exactly this sequence.
        dest.writeLong(server_id);
        dest.writeString(backend);
        dest.writeString(label);
        dest.writeString(auth_uri);
        dest.writeString(done_uri);
        dest.writeString(request_code_param);
        dest.writeString(request_error_param);
        dest.writeString(request_error_desc_param);
        dest.writeString(logo_ident);
    }

    public static final Creator<TConnectServer> CREATOR = new Creator<TConnectServer>() {
        @Override
        public TConnectServer createFromParcel(Parcel in) {
            // The nested Creator may assign the private fields directly; each read must match the
            // write at the same position, or every later field takes a neighbour's value.
            TConnectServer server = new TConnectServer();
            server.server_id = in.readLong();
            server.backend = in.readString();
            server.label = in.readString();
            server.auth_uri = in.readString();
            server.done_uri = in.readString();
            server.request_code_param = in.readString();
            server.request_error_param = in.readString();
            server.request_error_desc_param = in.readString();
            server.logo_ident = in.readString();
            return server;
        }

        @Override
        public TConnectServer[] newArray(int size) {
            return new TConnectServer[size];
        }
    };
}
