/*
 * Maps each log message field to its column name; LogMessagePeer builds its values and selections
 * from these names.
 */
package de.rendavia.mticket.log;

public enum MessageColumn {
    MESSAGE_ID("message_id"),
    BACKEND_KEY("backend_key"),
    MESSAGE_CODE("message_code"),
    MESSAGE("message"),
    DATE("date"),
    PARAMS("params"),
    ERRORCOUNT("errorcount"),
    RETRYDATE("retrydate");

    public String columnName;

    MessageColumn(String columnName) {
        this.columnName = columnName;
    }
}
