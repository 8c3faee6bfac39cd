package de.rendavia.mticket.model.ticket;

/**
 * A running clock in the given colour.
 */
public class ClockItem extends ContentItem
{
    private String color;

    public String getColor() { return color; }
}
