package app.timetable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.timetable.TimetableServer;

/**
 * The timetable stand-in of a test class (its @ClassRule): started before the class's tests and
 * stopped after them.
 */
public final class TimetableStandIn extends ExternalResource {

    private TimetableServer server;

    @Override
    protected void before() throws Throwable {
        server = TimetableServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String getUrl() {
        return server.getUrl();
    }

    /** Points the app's server URL (the profile's ServerUrl) at the stand-in. */
    public void pointApp() {
        pointAt(server.getUrl());
    }

    /** Points the app's server URL at url. */
    public static void pointAt(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences(DefaultConfig.getProfileName(), 0).edit()
                .putString(AppPreferences.KEY_SERVER_URL, url).commit();
    }
}
