/*
 * Translates TicketSyncService result codes, for a sync started by
 * TickeosLibraryManager.syncTickets, into calls on every TickeosLibraryTicketSyncEventListener2 in
 * the manager's set. An error may also show a dialog unless silent, a finished sync sets
 * ticketSyncCompleted, and a stopped meta download can start a full ticket download. Codes without
 * a case are ignored.
 */
package de.rendavia.mticket.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.tracking.TrackerRegistry;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint({"ParcelCreator"})
final class TicketSyncResultReceiver
        extends BaseResultReceiver {
    // Suppresses only the error dialog; listeners hear about errors either way.
    private boolean silent;
    private Context context;
    // Taken from the downloadAllTickets argument of syncTickets.
    private boolean downloadOnStop;

    TicketSyncResultReceiver(Handler handler, Context context, boolean silent, boolean downloadOnStop) {
        super(handler);
        this.context = context;
        this.silent = silent;
        this.downloadOnStop = downloadOnStop;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        Iterator iterator;
        switch (resultCode) {
            case TicketSyncService.RESULT_ERROR:
                HttpResponseStatus status = super.convertResultDataToHttpResponseStatus(resultData);
                LogCat.w("TicketSyncResultReceiver", "onReceiveResult RESULT_ERROR(-1) status=" + status);

                if (!this.silent) {
                    // The dialog and the tracking need an Activity that is not finishing.
                    boolean activityRunning = (this.context instanceof Activity) && (!((Activity) this.context).isFinishing());
                    if (activityRunning) {
                        ErrorDialog.buildErrorDialog(this.context, status).show();
                        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(this.context, status, null).toString());
                    }
                }

                for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                    // Listeners get the whole status object here, unlike the code 4 case below,
                    // which builds a new status for each listener.
                    ticketSyncEventlistener2.onTicketSyncFailed(status);
                }
                break;
            case TicketSyncService.RESULT_META_STARTED:
                // A missing count reaches listeners as -1.
                int count = resultData.getInt(TicketSyncService.KEY_META_COUNT, -1);
                for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                    ticketSyncEventlistener2.onTicketMetaDownloadStarted(count);
                }
                break;
            case TicketSyncService.RESULT_META_FINISHED:
                // The list is null when the result holds no ticket list, and it is passed on as
                // is.
                ArrayList ticketList = resultData.getStringArrayList(TicketSyncService.KEY_TICKET_LIST);
                for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                    ticketSyncEventlistener2.onTicketMetaDownloadFinished(ticketList);
                }
                break;
            case 4:
                // The ids in the result, together with a status rebuilt from the same data, go to
                // each listener.
                ArrayList ids = resultData.getStringArrayList(TicketSyncService.KEY_TICKET_LIST);
                LogCat.w("TickeosLibraryInternal", "onReceiveResult RESULT_META_DOWNLOAD_FAILED(4) ids=" + ids);
                for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                    ticketSyncEventlistener2.onTicketMetaDownloadFailed(super.convertResultDataToHttpResponseStatus(resultData), ids);
                }
                break;
            case TicketSyncService.RESULT_FINISHED:
                // A missing flag reads as false.
                boolean changed = resultData.getBoolean(TicketSyncService.KEY_CHANGED);
                for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                    ticketSyncEventlistener2.onTicketSyncFinished(changed);
                }
                // The flag is set after the listeners ran, so isTicketSyncCompleted is still false
                // inside onTicketSyncFinished.
                TickeosLibraryManager.ticketSyncCompleted = true;
                break;
            case TicketSyncService.RESULT_META_STOPPED:
                LogCat.w("TickeosLibraryInternal", "onReceiveResult RESULT_META_STOPPED(5)");

                // The full download starts before the listeners hear of the stop; it goes through
                // init and a new TicketDownloadResultReceiver.
                if (this.downloadOnStop) {
                    TickeosLibraryManager.downloadAllTickets(this.context);
                }

                for (iterator = TickeosLibraryManager.ticketSyncListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketSyncEventListener2 ticketSyncEventlistener2 = (TickeosLibraryTicketSyncEventListener2) iterator.next();
                    ticketSyncEventlistener2.onTicketMetaDownloadStopped();
                }
                break;
        }
    }
}
