package de.rendavia.mticket.model.ticket;

/**
 * One item of a ticket header (text, colour, image, clock, ...), told apart in JSON by its "type"
 * (GsonProvider reads it with TicketDataAdapter).
 */
public abstract class ContentItem
{
    private String type;

    public String getType() { return type; }
}
