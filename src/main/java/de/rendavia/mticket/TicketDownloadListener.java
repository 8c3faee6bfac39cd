package de.rendavia.mticket;

/**
 * Told how the download of the in-app messages ended.
 */
public interface TicketDownloadListener {
    void onMessageDownloadSuccessful();

    void onMessageDownloadFailed();

    void onMessageDownloadNoChanges();
}
