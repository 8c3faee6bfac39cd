/*
 * Checks that an ExceptionHandler with a CrashReporter records an uncaught exception, so that a
 * later CrashReporter can send it to the TimetableServer. While the configured server URL cannot
 * be reached, sending returns false and the report is kept. It is then sent exactly once. pointAt
 * switches the server URL through the profile's SharedPreferences, and restoreHandler puts back
 * the process-wide default handler afterwards.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.core.EosApplication;
import stubs.timetable.TimetableServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class CrashReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, so restoreHandler can reinstate whatever default handler
     * other tests expect.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    private void pointAt(String url) {
        context.getSharedPreferences(DefaultConfig.getProfileName(), 0).edit()
                .putString(AppPreferences.KEY_SERVER_URL, url).commit();
    }

    @Test
    public void aCrashIsRecordedAndSentOnceByTheNextStartKeptWhileTheServerIsDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        ExceptionHandler handler = new ExceptionHandler();
        handler.setReporter(new CrashReporter(context));
        // Called directly with a fresh thread named "worker" instead of throwing; that name must
        // come back in the report.
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        TimetableServer server = TimetableServer.start();
        try {
            // Nothing is expected to listen on port 1 of localhost, so the send fails and the
            // report has to stay stored for the next try.
            pointAt("http://127.0.0.1:1");
            assertFalse(new CrashReporter(context).sendPending());

            pointAt(server.getUrl());
            // A new reporter finds the stored report and sends it; the server then holds one
            // report carrying the thread name and the stack trace.
            assertTrue(new CrashReporter(context).sendPending());
            assertEquals(1, server.getCrashReports().size());
            assertEquals("worker", server.getCrashReports().get(0).get("thread").getAsString());
            assertTrue(server.getCrashReports().get(0).get("stackTrace").getAsString().contains("IllegalStateException: boom"));

            // The report was removed after the successful send: a third reporter has nothing to
            // send and the server count stays at one.
            assertFalse(new CrashReporter(context).sendPending());
            assertEquals(1, server.getCrashReports().size());
        } finally {
            server.stop();
        }
    }
}
