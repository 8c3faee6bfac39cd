/*
 * A header content item that carries a single colour string.
 */
package de.rendavia.mticket.model.ticket;

public class ColorItem extends ContentItem
{
    private String color;

    public String getColor() { return color; }
}
