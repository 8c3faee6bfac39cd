package de.rendavia.mticket.model.ticket;

/**
 * Moves the image across the header and back; one pass takes duration milliseconds.
 */
public class AnimatedTicketContent extends ContentItem
{
    private long duration;

    public long getDuration() { return duration; }
}
