package de.rendavia.mticket;

/**
 * Told how the download of the in-app messages ended.
 */
public interface TicketDownloadListener {
    void onMessageDownloadSuccessful();

    void onMessageDownloadFailed();

    void onMessageDownloadNoChanges();

    /** The cart changed; messageChanged when its in-app message changed with it. */
    default void onCartChanged(boolean messageChanged) {
    }
}
