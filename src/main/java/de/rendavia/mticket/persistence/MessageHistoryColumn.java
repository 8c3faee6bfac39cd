/*
 * Maps message history fields to the columns of the message_history table; the id column holds a
 * message id, since attachHistory queries it by message id.
 */
package de.rendavia.mticket.persistence;

public enum MessageHistoryColumn {
    ID("id"),
    LAST_SHOWN_DATE("lastShownDate"),
    LAST_SHOWN_SESSION_ID("lastShownSessionId"),
    LAST_CANCEL_DATE("lastCancelDate"),
    LAST_CANCEL_SESSION_ID("lastCancelSessionId"),
    NEVER_SHOW_AGAIN("neverShowAgain");
    
    public String columnName;

    private MessageHistoryColumn(String columnName) {
        this.columnName = columnName;
    }
}
