package de.rendavia.mticket;

/**
 * Receives the shop product for a relation the host asked for, or a readable failure message.
 */
public interface TickeosLibraryRelationProductRequestCallback {
    void onRelationProductLoaded(TICKeosMobileShopRelationData data, TICKeosMobileShopRelationProduct product);

    void onRelationProductDownloadFailed(TICKeosMobileShopRelationData data, CharSequence errorMessage);
}
