package app.timetable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import stubs.timetable.TimetableServer;

/**
 * The monitor tab from the start: a station of the history list brings its departures from the
 * timetable stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class MonitorTabTest {

    private static TimetableServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TimetableServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aStationFromTheHistoryShowsItsDepartures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(DefaultConfig.getProfileName(), 0).edit()
                .putString(AppPreferences.KEY_SERVER_URL, server.getUrl()).commit();
        // the stand-in runs its lines by day: ask at noon
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        AppInfo.getInstance().setServerTime(noon.getTimeInMillis());
        HistoryStore.getInstance().add(new Point(new StationLocation("hd-bismarckplatz", "Bismarckplatz", "Heidelberg", null)), true);

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                MainTabActivity.buildStartIntent("monitor", null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.lst_stationmonitor_output);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getAdapter().getItemCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        for (int i = 0; i < 100 && !(list.getAdapter() instanceof DepartureAdapter); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getAdapter() instanceof DepartureAdapter);
        assertTrue(list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView terminus = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_terminus);
        assertTrue(terminus.getText().length() > 0);
    }
}
