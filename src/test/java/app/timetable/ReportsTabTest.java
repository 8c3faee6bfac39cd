/*
 * Opens MainTabActivity on its "reports" tab against a TimetableStandIn server and checks that the
 * list fills with the server's three reports, newest at the top.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The reports tab from the start: the timetable stand-in's reports, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class ReportsTabTest {

    /**
     * A class rule, so one server serves the whole class.
     */
    @ClassRule
    public static final TimetableStandIn server = new TimetableStandIn();

    @Test
    public void theReportsTabListsTheReportsNewestFirst() throws Exception {
        // Pointed before the activity is built, so the first reports request goes to this server.
        server.pointApp();

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                MainTabActivity.buildStartIntent("reports", null, false)).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Polls for up to about ten seconds until the three reports are in.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        // Measure and layout make the ListView create its child rows; getChildAt returns null
        // before that.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The newest report is the first row and the oldest the third.
        assertEquals("Fahrplanwechsel", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bauarbeiten Bismarckplatz", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
    }
}
