/*
 * Each start queues an intent, and IntentService handles them one after another on a worker
 * thread, so two starts give two full passes. downloadTickets reports started, then finished or
 * failed, for each purchase id through the ResultReceiver. It ends with RESULT_ALL_FINISHED
 * whatever the single outcomes were.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import app.timetable.ErrorResult;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketStorageHelper;

/**
 * Downloads whole tickets (with template) one by one: the given purchase ids, or every ticket of
 * the active backend that has no template yet. Per ticket: 0 started, 1 finished, -1 failed (status
 * in the Bundle); "ticket_id" names it. At the end 2 (all downloads finished).
 */
public class TicketDownloadService extends IntentService {
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_STARTED = 0;
    public static final int RESULT_FINISHED = 1;
    public static final int RESULT_ALL_FINISHED = 2;
    public static final String KEY_TICKET_ID = "ticket_id";

    private static final String EXTRA_RECEIVER = "receiver";
    private static final String EXTRA_TICKETS = "tickets";

    public TicketDownloadService() {
        super("TicketDownloadService");
    }

    public static boolean start(Context context, ResultReceiver receiver) {
        return start(context, receiver, null);
    }

    public static boolean start(Context context, ResultReceiver receiver, ArrayList<String> ticketList) {
        context.startService(new Intent(context, TicketDownloadService.class)
                .putExtra(EXTRA_RECEIVER, receiver)
                .putStringArrayListExtra(EXTRA_TICKETS, ticketList));
        // This is always true: unlike ManifestSyncService there is no running flag, so no start is
        // ever refused.
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        downloadTickets(this, intent.getStringArrayListExtra(EXTRA_TICKETS),
                (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER));
    }

    static void downloadTickets(Context context, List<String> purchaseIds, ResultReceiver receiver) {
        // A null list, which the two-argument start passes, selects every ticket of the active
        // backend that has no template. An empty list downloads nothing but still ends with
        // RESULT_ALL_FINISHED.
        if (purchaseIds == null) {
            purchaseIds = new ArrayList<>();
            for (BaseTicketMeta meta : new TicketMetaTable(context, DatabaseProvider.getInstance(context)).getTicketsForBackend()) {
                if (!meta.hasTemplate()) {
                    purchaseIds.add(meta.getPurchaseId());
                }
            }
        }
        for (String purchaseId : purchaseIds) {
            // One Bundle carries the id through every report for this ticket; on failure putStatus
            // adds the code and message to it, so the receiver gets both.
            Bundle ticket = new Bundle();
            ticket.putString(KEY_TICKET_ID, purchaseId);
            receiver.send(RESULT_STARTED, ticket);
            // Requests run strictly one after another; a failure is reported and the loop moves on
            // to the next id instead of stopping.
            ErrorResult<TicketMetaResult> result = new TicketListRequest(context, purchaseId).execute();
            if (result.getData() == null) {
                receiver.send(RESULT_FAILED, BaseResultReceiver.putStatus(ticket, result.getResponse().getStatus()));
                continue;
            }
            TicketStorageHelper.storeTickets(context, result.getData().getTicketMap());
            receiver.send(RESULT_FINISHED, ticket);
        }
        receiver.send(RESULT_ALL_FINISHED, new Bundle());
    }
}
