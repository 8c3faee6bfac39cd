package de.rendavia.mticket.exception;

/**
 * The session holds no logged-in user for an action that needs one.
 */
public class AuthException extends Exception {
    public AuthException() {
        super("No user logged in");
    }
}
