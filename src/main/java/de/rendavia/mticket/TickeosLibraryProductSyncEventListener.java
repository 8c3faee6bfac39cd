package de.rendavia.mticket;

/**
 * Told when a product sync ends; a failure carries its status code.
 */
public interface TickeosLibraryProductSyncEventListener {
    void onProductSyncFinished();

    void onProductSyncFailed(int errorCode);
}
