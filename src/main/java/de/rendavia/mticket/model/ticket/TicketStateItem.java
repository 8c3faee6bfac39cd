package de.rendavia.mticket.model.ticket;

/**
 * The ticket's state label, drawn in the header's state style.
 */
public class TicketStateItem extends ContentItem
{
    private String text;
    private String color;
    private float size;

    public String getText() { return text; }
    public String getColor() { return color; }
    public float getSize() { return size; }
}
