/*
 * Shows the time left until a fixed end instant for a countdown ticket. updateRemaining recomputes
 * that gap from the clock, formatText and getRemainingMillis read the stored value, and isExpired
 * compares the clock with the end.
 */
package de.rendavia.mticket.view.animation;

import android.content.Context;

import de.rendavia.mticket.model.ticket.CountdownItem;

public final class CountdownTicketView extends BaseTicketView {

    private long endTime = -1; // in absolute ms

    private long remainingMillis = -1;

    public CountdownTicketView(Context context, CountdownItem ticket, long endMillis) {
        super(context, ticket);
        endTime = endMillis;
    }

    @Override
    protected final String formatText() {
        return formatTime(getTimeFormat(), remainingMillis);
    }

    @Override
    protected final long getRemainingMillis() {
        return remainingMillis;
    }

    @Override
    protected final void updateRemaining() {
        // Goes negative once the end has passed; e.g. an end 90 000 ms ahead gives 90000, and
        // reaching the end exactly gives 0 while isExpired is already true.
        remainingMillis = endTime - System.currentTimeMillis();
    }

    @Override
    protected final boolean isExpired() {
        return endTime <= System.currentTimeMillis();
    }

}
