package de.rendavia.mticket.model.ticket;

/**
 * Turns the image period degrees per second, backwards when reversed.
 */
public class RotatingTicketContent extends ContentItem
{
    private int period;
    private boolean reversed;

    public int getPeriod() { return period; }
    public boolean isReversed() { return reversed; }
}
