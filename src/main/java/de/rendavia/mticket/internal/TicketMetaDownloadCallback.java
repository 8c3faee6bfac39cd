/*
 * Receives the TicketMetaResult of the transfer request sent by
 * TickeosLibraryManager.transferTicket. The ErrorListener passed to the superclass is the
 * ErrorCallback that transferTicket builds. deliverResult takes one of three paths depending on
 * success and on whether a server message is present. On success, sync listeners hear the start
 * count, then the finish and stop events, and only then are download listeners told that all
 * downloads finished. deleteTicketData is package-wide and removes metas and tickets by purchase
 * id for the current backend.
 */
package de.rendavia.mticket.internal;

import app.timetable.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.common.CollectionUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketMetaResult;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketPeer;
import de.rendavia.mticket.ticket.storage.TicketStorageHelper;
import de.rendavia.mticket.tracking.TrackerRegistry;

import app.timetable.ErrorListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finishes transferTicket. On success it deletes the local data of the transferred purchase, stores
 * the received tickets, hides the progress and notifies the sync and download listeners. On
 * failure it shows the server's message, or a generic error when there is none.
 */
final class TicketMetaDownloadCallback
        extends RequestTask {
    /**
     * The ticket being transferred; only its purchase id is used, for the deletion.
     */
    final BaseTicketMeta meta;
    final Context context;
    /**
     * The progress overlay that transferTicket shows; it is hidden again only while the Activity
     * is running.
     */
    final RelativeLayout layout;

    TicketMetaDownloadCallback(ErrorListener errorCallback, Context context, BaseTicketMeta meta, RelativeLayout layout) {
        super(errorCallback);
        this.context = context;
        this.meta = meta;
        this.layout = layout;
    }

    @Override
    protected final void deliverResult(Object o) {
        // The cast assumes that the request delivers a TicketMetaResult.
        TicketMetaResult result = (TicketMetaResult) o;

        if (result.isSuccess()) {
            // Sync listeners first hear the number of received tickets, before anything is stored.
            for (Iterator startIterator = TickeosLibraryManager.ticketSyncListeners.iterator(); startIterator.hasNext(); ) {
                TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) startIterator.next();
                ticketSyncEventlistener2.onTicketMetaDownloadStarted(result.getTicketMap().size());
            }

            // The old purchase's data is deleted by purchase id before the new tickets are stored.
            deleteTicketData(context, CollectionUtils.newArrayList(new BaseTicketMeta[]{meta}));

            // The tickets are stored after the deletion, so tickets of the same purchase that come
            // back in the result are not removed again.
            TicketStorageHelper.storeTickets(this.context, result.getTicketMap());

            // Views are only touched while the Activity is alive; a finished Activity still gets
            // its tickets stored and its listeners notified.
            boolean activityRunning = (this.context instanceof Activity) && (!((Activity) this.context).isFinishing());

            if (activityRunning) {
                this.layout.setVisibility(View.INVISIBLE);
            }

            Iterator iterator;
            // Each sync listener gets the new ticket ids and then the stop event, the same pair
            // TicketSyncResultReceiver sends for RESULT_META_FINISHED and RESULT_META_STOPPED.
            for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                ticketSyncEventlistener2.onTicketMetaDownloadFinished(result.getTicketIds());
                ticketSyncEventlistener2.onTicketMetaDownloadStopped();
            }

            // The tickets arrived with the result, so download listeners are told that all
            // downloads finished without any download being started.
            for (iterator = TickeosLibraryManager.ticketDownloadListeners.iterator(); iterator.hasNext(); ) {
                TickeosLibraryTicketDownloadEventListener ticketDownloadEventlistener = (TickeosLibraryTicketDownloadEventListener) iterator.next();
                ticketDownloadEventlistener.onAllTicketDownloadsFinished();
            }

            // A server message on success is shown in a plain dialog, not an error dialog.
            if (activityRunning && result.hasMessage()) {
                new AlertDialog.Builder(this.context).setTitle(R.string.tickeos_dialog_transfer_ticket_result_title).setMessage(result.getMessage()).setPositiveButton(R.string.dialog_set, null).create().show();
            }
        } else if (result.hasMessage()) {
            // A failure with a server message shows and tracks that text as given.
            boolean activityRunning = (this.context instanceof Activity) && (!((Activity) this.context).isFinishing());

            if (activityRunning) {
                this.layout.setVisibility(View.INVISIBLE);

                if ((this.context != null) && (this.context instanceof Activity) && (!((Activity) this.context).isFinishing())) {
                    ErrorDialog.buildErrorDialogWithText(this.context, result.getMessage()).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global", result.getMessage().toString());
                }
            }
        } else {
            // A failure without a message falls back to the generic unknown-error string for both
            // the dialog and the tracking.
            boolean activityRunning = (this.context instanceof Activity) && (!((Activity) this.context).isFinishing());

            if (activityRunning) {
                this.layout.setVisibility(View.INVISIBLE);

                if ((this.context != null) && (this.context instanceof Activity) && (!((Activity) this.context).isFinishing())) {
                    ErrorDialog.buildErrorDialogWithText(this.context, this.context.getString(R.string.error_unknown_error_occured)).show();
                    TrackerRegistry.getInstance().trackErrorEvent("global", this.context.getString(R.string.error_unknown_error_occured).toString());
                }
            }
        }
    }

    /**
     * Collects the purchase ids of the given metas and deletes the matching rows from both the
     * ticket meta table and the ticket table, limited to the current backend. Metas that share a
     * purchase id add it to the list more than once.
     */
    static void deleteTicketData(Context context, List<BaseTicketMeta> removedTickets) {
        List<String> purchaseIds = new ArrayList<>(removedTickets.size());

        for (BaseTicketMeta meta : removedTickets) {
            purchaseIds.add(meta.getPurchaseId());
        }

        String backendKey = BackendManager.getInstance().getKey();
        TicketMetaTable ticketMetaTable = new TicketMetaTable(context, DatabaseProvider.getInstance(context));
        ticketMetaTable.deleteByPurchaseIds(purchaseIds, backendKey);
        TicketPeer ticketPeer = new TicketPeer(context, DatabaseProvider.getInstance(context));
        ticketPeer.deleteByPurchaseIds(purchaseIds, backendKey);
    }
}
