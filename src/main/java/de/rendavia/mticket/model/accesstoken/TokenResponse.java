package de.rendavia.mticket.model.accesstoken;

/**
 * The access token the backend issued for the logged-in user.
 */
public class TokenResponse {
    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
