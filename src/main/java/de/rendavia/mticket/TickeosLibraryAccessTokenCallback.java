package de.rendavia.mticket;

/**
 * Receives the access token of the signed-in user, or the reason there is none (an HTTP status,
 * -1 for an answer without token, -2 when nobody is signed in).
 */
public interface TickeosLibraryAccessTokenCallback {
    void onAccessTokenAvailable(String accessToken);

    void onAccessTokenRequestFailed(int errorCode);
}
