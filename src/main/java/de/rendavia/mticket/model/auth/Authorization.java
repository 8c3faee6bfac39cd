package de.rendavia.mticket.model.auth;

/**
 * A token the backend issued at login; sent back as "Authorization: Bearer token".
 */
public class Authorization {
    private String type;
    private String token;

    public Authorization(String type, String token) {
        this.type = type;
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
