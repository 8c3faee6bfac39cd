package de.rendavia.mticket.model.ticket;

/**
 * An image moved by its content: an {@link AnimatedTicketContent} or a {@link RotatingTicketContent}.
 */
public class AnimatedImageItem extends ImageItem
{
    private ContentItem content;

    public ContentItem getContent() { return content; }
}
