package de.rendavia.mticket.model.message;

import java.util.Date;

/**
 * When, and in which session, a message was last shown and last dismissed on this device, and
 * whether it is never to be shown again.
 */
public class MessageHistory
{
    private String id;
    private Date lastShownDate;
    private String lastShownSessionId;
    private Date lastCancelDate;
    private String lastCancelSessionId;
    private boolean neverShowAgain;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Date getLastShownDate() { return lastShownDate; }
    public void setLastShownDate(Date date) { this.lastShownDate = date; }
    public String getLastShownSessionId() { return lastShownSessionId; }
    public void setLastShownSessionId(String sessionId) { this.lastShownSessionId = sessionId; }
    public Date getLastCancelDate() { return lastCancelDate; }
    public void setLastCancelDate(Date date) { this.lastCancelDate = date; }
    public String getLastCancelSessionId() { return lastCancelSessionId; }
    public void setLastCancelSessionId(String sessionId) { this.lastCancelSessionId = sessionId; }
    public boolean isNeverShowAgain() { return neverShowAgain; }
    public void setNeverShowAgain(boolean neverShowAgain) { this.neverShowAgain = neverShowAgain; }
}
