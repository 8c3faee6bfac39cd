/*
 * Shows the time value of a period ticket. For a fixed period the shown value is the configured
 * duration in milliseconds, and updates are started from the constructor; otherwise it is the time
 * elapsed since the current period began, as reported by the ticket's meta data. isExpired returns
 * false in both modes.
 */
package de.rendavia.mticket.view.animation;

import android.content.Context;
import android.view.Gravity;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.PeriodItem;
import de.rendavia.mticket.model.ticket.TicketTemplate;

public final class PeriodTicketView extends BaseTicketView {

    private long startTime = -1; // in absolute ms

    private long remainingMillis = -1;

    /**
     * Optional, unused in case of dynamic period
     */
    private long fixedMillis = -1;

    public PeriodTicketView(Context context,
            PeriodItem ticket,
            TicketTemplate tt,
            BaseTicketMeta dynamicMeta) {
        super(context, ticket);
        if (ticket.isFixedPeriod()) {
            // Seconds times 1000; e.g. 3600 s gives 3 600 000 ms. Any value above -1, even 0,
            // marks the period as fixed for applyGravity and updateRemaining.
            fixedMillis = tt.getPeriodSettings().getDuration().getSeconds() * 1000;
            startUpdates();
        }

        // Computed in both modes, though only the dynamic mode reads it.
        startTime =
                dynamicMeta.getCurrentPeriodBegin(getContext(),
                        tt.getPeriodSettings().getDuration().getSeconds(), true);
    }

    public final void applyGravity() {
        if (fixedMillis > -1) { // for fixed period center the text
            setGravity(Gravity.CENTER);
        }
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
        if (fixedMillis > -1) {
            remainingMillis = fixedMillis;
        } else {
            // Counts up rather than down: the elapsed milliseconds since the period began.
            remainingMillis = System.currentTimeMillis() - startTime;
        }

    }

    @Override
    protected final boolean isExpired() {
        return false;
    }

}
