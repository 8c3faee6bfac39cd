package app.timetable;

import android.content.Context;

/**
 * The one service of the process that ServiceProvider creates, for the application context.
 */
public final class AppService {

    public AppService(Context applicationContext) {
    }
}
