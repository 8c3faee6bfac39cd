/*
 * Maps the fields of an in-app message to the columns of the message table; MessageTable quotes
 * "from" and "to" where it builds SQL or ContentValues keys.
 */
package de.rendavia.mticket.persistence;

public enum MessageColumn {
    ID("id"),
    FROM("from"),
    TO("to"),
    TYPE("type"),
    INTERVAL("interval"),
    TITLE("title"),
    CONTENT("content"),
    ACTIONS("actions");
    
    public String columnName;

    private MessageColumn(String columnName) {
        this.columnName = columnName;
    }
}
