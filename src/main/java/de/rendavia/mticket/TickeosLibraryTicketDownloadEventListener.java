package de.rendavia.mticket;

/**
 * Follows the download of single tickets (by purchase id) and the end of all downloads.
 */
public interface TickeosLibraryTicketDownloadEventListener {
    void onTicketDownloadStarted(String purchaseId);

    void onTicketDownloadFinished(String purchaseId);

    void onTicketDownloadFailed(String purchaseId, int errorCode);

    void onAllTicketDownloadsFinished();
}
