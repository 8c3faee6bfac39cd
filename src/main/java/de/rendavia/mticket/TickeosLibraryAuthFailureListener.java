/*
 * Turns a failed login during an access-token request into a failed callback with status 401, so
 * callers see one failure path.
 */
package de.rendavia.mticket;

import app.timetable.LoginListener;

final class TickeosLibraryAuthFailureListener implements LoginListener {
    final TickeosLibraryAccessTokenCallback callback;

    TickeosLibraryAuthFailureListener(TickeosLibraryAccessTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onUserAuthentificationWrong() {
        this.callback.onAccessTokenRequestFailed(401);
    }
}
