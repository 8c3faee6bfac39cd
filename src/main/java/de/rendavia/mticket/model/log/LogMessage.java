package de.rendavia.mticket.model.log;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.NameValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An event queued in log_messages until it is uploaded to the backend's log: its type, text,
 * parameters and the date it was finished; errorCount and retryDate track failed uploads.
 */
public class LogMessage
{
    private transient int messageId;
    private String backendKey;
    private String type;
    private String message;
    private String date;
    private List<NameValue> params = new ArrayList<>();
    private transient int errorCount;
    private transient long retryDate;

    /**
     * Completes the event: stamps it with the time given (ISO 8601) and the active backend.
     */
    protected final void finish(long timeMillis)
    {
        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(timeMillis));
        backendKey = BackendManager.getInstance().getKey();
    }

    /**
     * Completes the event with the device time.
     */
    public final void finish()
    {
        finish(System.currentTimeMillis());
    }

    public void addParameter(NameValue parameter)
    {
        params.add(parameter);
    }

    public boolean hasMessageId() { return messageId > 0; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public String getBackendKey() { return backendKey; }
    public void setBackendKey(String backendKey) { this.backendKey = backendKey; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public List<NameValue> getParams() { return params; }
    public void setParams(List<NameValue> params) { this.params = params != null ? params : new ArrayList<NameValue>(); }
    public int getErrorCount() { return errorCount; }
    public void setErrorCount(int errorCount) { this.errorCount = errorCount; }
    public long getRetryDate() { return retryDate; }
    public void setRetryDate(long retryDate) { this.retryDate = retryDate; }
}
