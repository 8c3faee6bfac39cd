package de.rendavia.mticket;

/**
 * Told when a purchase completes or is interrupted.
 */
public interface TickeosLibraryPurchaseEventListener {
    void onPurchaseFinished();

    void onPurchaseInterrupted();
}
