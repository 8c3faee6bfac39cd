/*
 * Fills the ticket header layout from the template's header style. When a style is set, each of
 * its five items (background, left, right, top, bottom) that is present becomes a view added to
 * the area with the matching id. A missing style leaves the header unchanged.
 */
package de.rendavia.mticket.ticket;

import android.content.Context;
import android.util.AttributeSet;

import app.timetable.R;
import de.rendavia.mticket.model.ticket.ContentItem;
import de.rendavia.mticket.model.ticket.TicketHeader;

/**
 * The header the ticket layouts use: the template header's item for each area, placed in it.
 */
public final class DefaultTicketHeaderView extends TicketHeaderView
{
    public DefaultTicketHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    void refreshContent()
    {
        TicketHeader header = getTemplateHeaderStyle();
        if (header == null) {
            return;
        }
        place(R.id.tickeos_ticket_header_background, header.getBackground());
        place(R.id.tickeos_ticket_header_left, header.getLeft());
        place(R.id.tickeos_ticket_header_right, header.getRight());
        place(R.id.tickeos_ticket_header_top, header.getTop());
        place(R.id.tickeos_ticket_header_bottom, header.getBottom());
    }

    private void place(int areaId, ContentItem item)
    {
        // A null item leaves its area without a child.
        if (item != null) {
            addChildToArea(areaId, createView(item));
        }
    }

    @Override
    int getLayoutId()
    {
        return R.layout.tickeos_ticket_header;
    }
}
