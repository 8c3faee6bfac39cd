package de.rendavia.mticket.model.log;

import android.content.Context;

import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.model.NameValue;

/**
 * An "app_log" event with a level and details, stamped with server time when it is created.
 */
public class LogEntry extends LogMessage
{
    public enum LogLevel
    {
        LEVEL_WARNING,
        LEVEL_CRITICAL
    }

    public LogEntry(LogLevel level, String message, Context context)
    {
        setType("app_log");
        setMessage(message);
        addParameter(new NameValue("level", level.name()));
        finish(ServerTime.getServerTimeMillis(context));
    }

    public void addDetail(String detail)
    {
        addParameter(new NameValue("detail", detail));
    }
}
