/*
 * Maps each field of a stored credential entry to its column in the htaccess_storage table, which
 * HtaccessTable uses for writes and queries.
 */
package de.rendavia.mticket.persistence;

public enum HtaccessColumn {
    HTACCESS_ID("htaccess_id"),
    PROTOCOL("protocol"),
    PORT("port"),
    HOST("host"),
    REALM("realm"),
    USERNAME("username"),
    PASSWORD("password");
    
    public String columnName;

    private HtaccessColumn(String columnName) {
        this.columnName = columnName;
    }
}
