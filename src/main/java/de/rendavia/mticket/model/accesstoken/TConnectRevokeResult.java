package de.rendavia.mticket.model.accesstoken;

/**
 * Answer to revoking a client: a message and the clients left.
 */
public class TConnectRevokeResult extends TConnectClientsResult {
    private String message;

    public String getMessage() {
        return message;
    }
}
