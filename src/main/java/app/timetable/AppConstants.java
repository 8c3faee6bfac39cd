package app.timetable;

/**
 * Build constants of the timetable server.
 */
final class AppConstants {

    static final String SERVER_URL = "https://api.service.example";
    static final String CLIENT_KEY = "fahrinfo-android";

    private AppConstants() {
    }
}
