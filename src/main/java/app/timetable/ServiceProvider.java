/*
 * Creates one shared AppService on the first call and returns that same instance afterwards,
 * ignoring later context arguments. It is built on the application context when the given context
 * returns one, otherwise on the context itself. The synchronized factory keeps concurrent first
 * calls from building two.
 */
package app.timetable;

import android.content.Context;

public final class ServiceProvider {
    private static ServiceProvider instance = new ServiceProvider();
    private AppService service = null;

    private synchronized AppService createService(Context context) {
        if (this.service == null) {
            Context applicationContext;
            if (context.getApplicationContext() != null) {
                applicationContext = context.getApplicationContext();
            } else {
                applicationContext = context;
            }
            this.service = new AppService(applicationContext);
        }
        return this.service;
    }

    public static AppService getService(Context context) {
        return instance.createService(context);
    }
}
