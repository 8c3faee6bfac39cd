package app.timetable;

/**
 * Told when the server refused the user's credentials (HTTP 401).
 */
public interface LoginListener {
    void onUserAuthentificationWrong();
}
