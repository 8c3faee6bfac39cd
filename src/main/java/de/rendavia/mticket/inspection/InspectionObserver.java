/*
 * Turns each ACTION_INSPECTION broadcast into an InspectionInfo for one listener: register creates
 * a receiver on the given context and remembers it by listener, and unregister removes it and
 * unregisters it from the context passed in.
 */
package de.rendavia.mticket.inspection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the app's "inspection in progress" broadcast (ACTION_INSPECTION, extra EXTRA_PURCHASE_ID)
 * to registered listeners.
 */
public final class InspectionObserver {
    public static final String ACTION_INSPECTION = "de.rendavia.mticket.action.TICKET_INSPECTION";
    public static final String EXTRA_PURCHASE_ID = "purchase_id";

    private final Map<InspectionListener, BroadcastReceiver> receivers = new HashMap<>();

    public void register(Context context, final InspectionListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // getStringExtra returns null when the broadcast carries no purchase id, so the
                // listener can receive a null id.
                listener.onTicketInspectionInProgress(new InspectionInfo(intent.getStringExtra(EXTRA_PURCHASE_ID)));
            }
        };
        receivers.put(listener, receiver);
        context.registerReceiver(receiver, new IntentFilter(ACTION_INSPECTION));
    }

    public void unregister(Context context, InspectionListener listener) {
        // Unregistering a listener that is not registered does nothing.
        BroadcastReceiver receiver = receivers.remove(listener);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
