/*
 * Notifies each listener in TickeosLibraryManager.messageDownloadListeners that the message
 * download succeeded; ManifestSyncResultReceiver posts it with a 100 ms delay for result code 20.
 */
package de.rendavia.mticket.internal;

import de.rendavia.mticket.TicketDownloadListener;

import java.util.Iterator;

final class DownloadSuccessRunnable
        implements Runnable {

    DownloadSuccessRunnable(ManifestSyncResultReceiver receiver) {
    }

    @Override
    public final void run() {
        Iterator iterator = TickeosLibraryManager.messageDownloadListeners.iterator();
        while (iterator.hasNext()) {
            TicketDownloadListener downloadListener = (TicketDownloadListener) iterator.next();
            downloadListener.onMessageDownloadSuccessful();
        }
    }
}
