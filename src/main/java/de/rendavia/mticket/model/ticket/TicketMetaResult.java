package de.rendavia.mticket.model.ticket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer to a ticket transfer: whether it succeeded, an optional message, and the transferred
 * tickets by purchase id.
 */
public class TicketMetaResult
{
    private boolean success;
    private String message;
    private LinkedHashMap<String, Ticket> tickets;

    public boolean isSuccess() { return success; }

    public boolean hasMessage()
    {
        return message != null && message.length() > 0;
    }

    public String getMessage() { return message; }

    public Map<String, Ticket> getTicketMap()
    {
        return tickets != null ? tickets : new LinkedHashMap<String, Ticket>();
    }

    public List<String> getTicketIds()
    {
        return new ArrayList<>(getTicketMap().keySet());
    }
}
