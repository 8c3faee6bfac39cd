package de.rendavia.mticket.model.login;

/**
 * Credentials sent with the login request.
 */
public class LoginRequestBody {
    private final String username;
    private final String password;
    private boolean auto_logout;

    public LoginRequestBody(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Whether the backend ends the user's other sessions on this login.
     */
    public void setAutoLogout(boolean autoLogout) {
        this.auto_logout = autoLogout;
    }
}
