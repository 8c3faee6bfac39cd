package de.rendavia.mticket.model.accesstoken;

/**
 * The code a T-Connect server returned, exchanged for tokens.
 */
public class TConnectAuthorizeBody {
    private final String client_id;
    private final String code;

    public TConnectAuthorizeBody(String clientId, String code) {
        this.client_id = clientId;
        this.code = code;
    }
}
