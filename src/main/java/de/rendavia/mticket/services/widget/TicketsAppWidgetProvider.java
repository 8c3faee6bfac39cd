/*
 * Handles the tickets widget on the host side. Enabling it requests a backend sync, its reload
 * broadcast uses a fixed request code, and row clicks open either a ticket or the login screen.
 * onItemClick reads the row type and ticket id from the click intent and starts the chosen
 * activity in a new task. Unknown types, and ticket rows without an id, start nothing.
 */
package de.rendavia.mticket.services.widget;

import app.timetable.R;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.widget.WidgetData;
import de.rendavia.mticket.ticket.TickeosTicketActivity;


/**
 * Class that handles UI of tickets app widget.
 */
public class TicketsAppWidgetProvider extends BaseAppWidgetProvider {

    private static final String TAG = TicketsAppWidgetProvider.class.getSimpleName();

    /**
     * Row types read from EXTRA_TYPE in onItemClick; any other value is ignored.
     */
    public final static int ITEMTYPE_LOGIN = 1;
    public final static int ITEMTYPE_TICKET = 2;

    public static final String ACTION_RELOAD_TICKETS = TicketsAppWidgetProvider.class.getName() + ".ACTION_RELOAD_TICKETS";
    public static final String EXTRA_TYPE = TicketsAppWidgetProvider.class.getName() + ".TYPE";
    public static final String EXTRA_TICKET_ID = TicketsAppWidgetProvider.class.getName() + ".TICKET_ID";

    /**
     * Only requests a backend sync; the context is not used.
     */
    public static void updateTickets(final Context context) {
        BackendManager.sync();

    }

    @Override
    protected void onItemClick(final Context context, final Intent intent) {
        Intent privIntent;
        // A missing type defaults to -1 and falls through to the final return.
        final int type = intent.getIntExtra(EXTRA_TYPE, -1);
        if (type == ITEMTYPE_TICKET) {
            final String ticketId = intent.getStringExtra(EXTRA_TICKET_ID);
            // A ticket row without an id starts nothing.
            if (ticketId == null) {
                return;
            }
            privIntent = new Intent(context, TickeosTicketActivity.class);
            // The ticket activity receives the id under the plain "ticket" key.
            privIntent.putExtra("ticket", ticketId);
        } else if (type == ITEMTYPE_LOGIN) {
            privIntent = new TickeosIntentBuilder().showLogin().create(context);
        } else {
            return;
        }
        // NEW_TASK is required because the start comes from a receiver context, not from an
        // activity.
        privIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(privIntent);
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        updateTickets(context);
    }

    @Override
    protected RemoteViews onCreateViews(final Context context, final WidgetData widgetData) {
        final RemoteViews rv = super.onCreateViews(context, widgetData);
        rv.setTextViewText(R.id.tickeos_tv_empty, context.getText(R.string.tickeos_widget_empty_tickets));
        return rv;
    }

    @Override
    public int getType() {
        return 1;
    }

    @NonNull
    @Override
    protected PendingIntent createPendingIntentForBroadcast(final Context context) {
        Intent intent = new Intent(context, TicketsAppWidgetProvider.class);
        intent.setAction(ACTION_RELOAD_TICKETS);
        // Its request code differs from the products widget's. With FLAG_UPDATE_CURRENT, an
        // existing matching PendingIntent is updated rather than duplicated.
        return PendingIntent.getBroadcast(
                context,
                -531496959,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
