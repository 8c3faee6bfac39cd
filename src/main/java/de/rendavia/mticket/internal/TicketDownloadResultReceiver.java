/*
 * Turns TicketDownloadService result codes into calls on every listener in
 * TickeosLibraryManager.ticketDownloadListeners: per-ticket start, finish and failure, plus one
 * call when all downloads are done. It serves both downloadAllTickets and downloadTickets, and
 * codes without a case are ignored.
 */
package de.rendavia.mticket.internal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.BaseResultReceiver;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;

import java.util.Iterator;

@SuppressLint({"ParcelCreator"})
final class TicketDownloadResultReceiver
        extends BaseResultReceiver {
    TicketDownloadResultReceiver(Handler handler) {
        super(handler);
    }


    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        Iterator iterator;
        // The id is read before the switch; Bundle.getString gives null when the result carries no
        // id, and RESULT_ALL_FINISHED does not use it.
        String ticketId = resultData.getString(TicketDownloadService.KEY_TICKET_ID);
        switch (resultCode) {
            case TicketDownloadService.RESULT_FAILED:
                // The status is rebuilt once, and each listener gets its numeric code rather than
                // the status object.
                HttpResponseStatus status = super.convertResultDataToHttpResponseStatus(resultData);

                for (iterator = TickeosLibraryManager.ticketDownloadListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketDownloadEventListener ticketDownloadEventlistener = (TickeosLibraryTicketDownloadEventListener) iterator.next();
                    ticketDownloadEventlistener.onTicketDownloadFailed(ticketId, status.getStatusCode());
                }
                break;
            case TicketDownloadService.RESULT_STARTED:
                for (iterator = TickeosLibraryManager.ticketDownloadListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketDownloadEventListener ticketDownloadEventlistener = (TickeosLibraryTicketDownloadEventListener) iterator.next();
                    ticketDownloadEventlistener.onTicketDownloadStarted(ticketId);
                }
                break;
            case TicketDownloadService.RESULT_FINISHED:
                for (iterator = TickeosLibraryManager.ticketDownloadListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketDownloadEventListener ticketDownloadEventlistener = (TickeosLibraryTicketDownloadEventListener) iterator.next();
                    ticketDownloadEventlistener.onTicketDownloadFinished(ticketId);
                }
                break;
            // Ends the batch; listeners get no ticket id here.
            case TicketDownloadService.RESULT_ALL_FINISHED:
                for (iterator = TickeosLibraryManager.ticketDownloadListeners.iterator(); iterator.hasNext(); ) {
                    TickeosLibraryTicketDownloadEventListener ticketDownloadEventlistener = (TickeosLibraryTicketDownloadEventListener) iterator.next();
                    ticketDownloadEventlistener.onAllTicketDownloadsFinished();
                }
                break;
        }
    }
}
