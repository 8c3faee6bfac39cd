package de.rendavia.mticket.model.accesstoken;

/**
 * A T-Connect login: the access token and the user it belongs to.
 */
public class TConnectAuthorizeResponse {
    private String access_token;
    private String username;
    private String first_name;
    private String last_name;

    public String getAccessToken() {
        return access_token;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }
}
