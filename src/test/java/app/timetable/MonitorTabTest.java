/*
 * Drives MainTabActivity on its "monitor" tab against a TimetableStandIn server. Stations from the
 * history list, typed names and the current location lead to departures in the list, an unknown
 * name shows the server's error text, and the reset menu item sets the time back to now. Every
 * test starts through startMonitor, which points the app at the server and fixes server time at
 * noon. Answers arrive asynchronously, so tests poll the main looper up to 100 times with 100 ms
 * sleeps (about ten seconds) before asserting.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The monitor tab from the start: a station of the history list brings its departures from the
 * timetable stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class MonitorTabTest {

    /**
     * A class rule, so one server serves all tests of the class.
     */
    @ClassRule
    public static final TimetableStandIn server = new TimetableStandIn();

    @Test
    public void aStationFromTheHistoryShowsItsDepartures() throws Exception {
        // Puts the station into the history so the monitor's list shows it when the tab opens.
        HistoryStore.getInstance().add(new Point(new StationLocation("hd-bismarckplatz", "Bismarckplatz", "Heidelberg", null)), true);
        MainTabActivity activity = startMonitor();
        RecyclerView list = activity.findViewById(R.id.lst_stationmonitor_output);
        // Measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Tapping the history row starts the monitor request, and the list later swaps its adapter
        // for a DepartureAdapter.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        for (int i = 0; i < 100 && !(list.getAdapter() instanceof DepartureAdapter); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the swap did not happen within the roughly ten seconds of polling.
        assertTrue(list.getAdapter() instanceof DepartureAdapter);
        assertTrue(list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView terminus = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_terminus);
        assertTrue(terminus.getText().length() > 0);
    }

    /** The monitor tab at noon (the stand-in runs its lines by day), pointed at the stand-in. */
    private static MainTabActivity startMonitor() {
        server.pointApp();
        // Noon today in local time; minutes are zeroed, while seconds keep their current value.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        AppInfo.getInstance().setServerTime(noon.getTimeInMillis());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                MainTabActivity.buildStartIntent("monitor", null, false)).setup().get();
        // Runs the work the activity posted while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the list shows departures, and lays it out. */
    private static RecyclerView waitForDepartures(MainTabActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.lst_stationmonitor_output);
        // Stops as soon as a DepartureAdapter with at least one row is set; if that never happens,
        // the assert below fails.
        for (int i = 0; i < 100 && !(list.getAdapter() instanceof DepartureAdapter && list.getAdapter().getItemCount() > 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        // An exact 1000 by 1000 measure lays out enough rows for positions 0 and 1 to have view
        // holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void anUnknownStationShowsTheServersError() throws Exception {
        MainTabActivity activity = startMonitor();
        // Remembers the latest dialog before searching, so the loop below can tell when a newer
        // dialog appears.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = activity.findViewById(R.id.input_point);
        input.setText("Xyzdorf");
        // The search action submits the typed name as a keyboard search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == offer; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the message from the server's answer.
        assertEquals("unknown station", shadowOf(error).getMessage().toString());
    }

    @Test
    public void departureRowsCoverTheNoDeparturesTextAndTheEmptyHistoryHides() throws Exception {
        MainTabActivity activity = startMonitor();
        EditText input = activity.findViewById(R.id.input_point);
        // the history's empty text, as on a first start
        activity.findViewById(R.id.inputview_list_emptyview).setVisibility(View.VISIBLE);
        input.setText("Bismarckplatz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = waitForDepartures(activity);

        assertFalse(activity.findViewById(R.id.inputview_list_emptyview).isShown());
        // the list lies over the no-departures text, and its rows paint an opaque background
        ViewGroup frame = (ViewGroup) list.getParent();
        // A higher child index is drawn later, so the list lies above the no-departures text. An
        // alpha of 255 on the row background keeps that text from showing through.
        assertTrue(frame.indexOfChild(list) > frame.indexOfChild(activity.findViewById(R.id.stationmonitor_list_nodepartures)));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(255, ((ColorDrawable) row.getBackground()).getAlpha());
    }

    @Test
    public void tappingADepartureTimeRedrawsEveryRowInTheOtherStyle() throws Exception {
        MainTabActivity activity = startMonitor();
        EditText input = activity.findViewById(R.id.input_point);
        input.setText("Bismarckplatz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = waitForDepartures(activity);
        String first = time(list, 0);
        String second = time(list, 1);

        // Tapping the time of one row switches the time style; the list is laid out again before
        // reading.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForDepartures(activity);
        // Both rows changed, not only the tapped one.
        assertNotEquals(first, time(list, 0));
        assertNotEquals(second, time(list, 1));
    }

    private static String time(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_time)).getText().toString();
    }

    @Test
    public void theCurrentPositionShowsTheNearestStationsDepartures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Grants location permission, enables GPS and feeds one fix; the test expects the server's
        // nearest station for it to be Bergheimer Straße.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.4070);
        here.setLongitude(8.6850);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        MainTabActivity activity = startMonitor();
        // The location button uses the simulated fix, and its station name ends up in the input
        // field.
        activity.findViewById(R.id.btn_location).performClick();
        waitForDepartures(activity);
        assertEquals("Bergheimer Straße", ((EditText) activity.findViewById(R.id.input_point)).getText().toString());
    }

    @Test
    public void aResetMonitorAsksForNow() {
        MainTabActivity activity = startMonitor();
        // After a reset the input time equals the app's current time, formatted in the device's
        // time format.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = activity.findViewById(R.id.tv_input_time);
        assertEquals(DateFormat.getTimeFormat(activity).format(new Date(AppInfo.getInstance().currentTimeMillis())),
                time.getText().toString());
    }
}
