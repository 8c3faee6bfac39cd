/*
 * Request task for access tokens: a usable response goes to the caller's callback, while login
 * failures and errors go to the listeners handed to the superclass.
 */
package de.rendavia.mticket;

import de.rendavia.mticket.model.accesstoken.TokenResponse;

import app.timetable.ErrorResult;
import app.timetable.LoginListener;
import app.timetable.ErrorListener;

final class TickeosLibraryTokenTask extends RequestTask {
    
    final TickeosLibraryAccessTokenCallback callback2;
    
    TickeosLibraryTokenTask(LoginListener listener, ErrorListener error, TickeosLibraryAccessTokenCallback callback) {
        super(listener, error);
        this.callback2 = callback;
    }
    
    @Override
    protected final void deliverResult(Object item) {
        TokenResponse response = (TokenResponse) item;
        // A response without a token is still reported as a failure, with -1, kept apart from -2
        // (no user logged in) and HTTP status codes.
        if (response.getAccessToken() != null) {
            this.callback2.onAccessTokenAvailable(response.getAccessToken());
        } else {
            this.callback2.onAccessTokenRequestFailed(-1);
        }
    }
    
    @Override
    protected final void handleResponse(ErrorResult errorResult) {
        super.handleResponse(errorResult);
    }
    
    /**
     * This override makes no callback call when the task stops.
     */
    @Override
    protected final void onStopped() {
    }
}
