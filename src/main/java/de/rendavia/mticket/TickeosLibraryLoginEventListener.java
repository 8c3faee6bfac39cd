package de.rendavia.mticket;

/**
 * Told when a user signs in to or out of the shop.
 */
public interface TickeosLibraryLoginEventListener {
    void onUserLoggedIn();

    void onUserLoggedOut();
}
