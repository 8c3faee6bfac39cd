/*
 * Builds a centred label from a TicketStateItem and applies the text colour, size and background
 * only when each is given.
 */
package de.rendavia.mticket.view.animation;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.model.ticket.TicketStateItem;

/**
 * The ticket's state label in the header; the header style, when given, is its background colour.
 */
public final class TicketStateView extends TextView {
    public TicketStateView(Context context, TicketStateItem item, String style) {
        super(context);
        setText(item.getText());
        setGravity(Gravity.CENTER);
        // A null colour keeps the TextView's default text colour.
        if (item.getColor() != null) {
            setTextColor(GraphicUtils.parseColor(item.getColor()));
        }
        // A size of 0 or less keeps the default size; a positive size goes to setTextSize in
        // scaled pixels.
        if (item.getSize() > 0) {
            setTextSize(item.getSize());
        }
        // A null or empty style leaves the label without a background.
        if (style != null && style.length() > 0) {
            setBackgroundColor(GraphicUtils.parseColor(style));
        }
    }
}
