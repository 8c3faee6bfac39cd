/*
 * Passes an HTTP error from an access-token request to the caller's callback as its numeric status
 * code.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.request.HttpResponseStatus;

import app.timetable.ErrorListener;

final class TickeosLibraryErrorListener implements ErrorListener {
    
    final TickeosLibraryAccessTokenCallback callback;
    
    TickeosLibraryErrorListener(TickeosLibraryAccessTokenCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onErrorOccurred(HttpResponseStatus code) {
        // The status code reaches the callback unchanged.
        this.callback.onAccessTokenRequestFailed(code.getStatusCode());
    }
}
