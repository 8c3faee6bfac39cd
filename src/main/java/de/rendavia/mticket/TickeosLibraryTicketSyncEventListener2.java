package de.rendavia.mticket;

import java.util.List;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Follows a ticket sync: the sync itself and the download of the ticket metas it found.
 */
public interface TickeosLibraryTicketSyncEventListener2 {
    void onTicketSyncFinished(boolean changed);

    void onTicketSyncFailed(HttpResponseStatus status);

    void onTicketMetaDownloadStarted(int count);

    void onTicketMetaDownloadFinished(List<String> purchaseIds);

    void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> purchaseIds);

    void onTicketMetaDownloadStopped();
}
