package de.rendavia.mticket.model.ticket;

/**
 * The header above a ticket's pages: one content item per area, the offset in seconds at which the
 * ticket's daily period begins, and the state style.
 */
public class TicketHeader
{
    private boolean compact;
    private int periodOffset;
    private String style;
    private ContentItem background;
    private ContentItem left;
    private ContentItem right;
    private ContentItem top;
    private ContentItem bottom;

    public boolean isCompact() { return compact; }
    public void setCompact(boolean compact) { this.compact = compact; }
    public int getPeriodOffset() { return periodOffset; }
    public String getStyle() { return style; }
    public ContentItem getBackground() { return background; }
    public ContentItem getLeft() { return left; }
    public ContentItem getRight() { return right; }
    public ContentItem getTop() { return top; }
    public ContentItem getBottom() { return bottom; }
}
