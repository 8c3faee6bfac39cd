package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static de.allavan.uptrade.android.fahrinfo.StubHosts.waitForRows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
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

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The timetable and surroundings tabs from the start: typed points are verified, the trips listed, a
 * trip's legs shown and a leg's route opened on the map; the places around the position listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class TimetableTabTest {

    @ClassRule
    public static final TimetableStandIn server = new TimetableStandIn();

    @Test
    public void typedPointsGiveTripsWhoseLegOpensItsRoute() throws Exception {
        server.pointApp();

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                MainTabActivity.buildStartIntent("timetable", null, false)).setup().get();
        // Runs the work that start-up posted to the main looper before the fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.trip_origin)).setText("Paradeplatz");
        ((EditText) activity.findViewById(R.id.trip_destination)).setText("Bismarckplatz");
        activity.findViewById(R.id.trip_search).performClick();

        RecyclerView trips = waitForRows(activity, null, 1);
        String times = ((TextView) trips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString();
        // The first row's title holds a time range joined by an en dash.
        assertTrue(times, times.contains("–"));
        // each trip once: the sharing sections have no offers at Paradeplatz
        java.util.Set<String> listed = new java.util.HashSet<>();
        // A RecyclerView binds only rows it has laid out, so each position is scrolled to and laid
        // out before findViewHolderForAdapterPosition, which would otherwise return null.
        for (int i = 0; i < trips.getAdapter().getItemCount(); i++) {
            trips.scrollToPosition(i);
            trips.layout(0, 0, 1000, 2000);
            listed.add(((TextView) trips.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        // The set drops equal titles, so equal sizes mean no trip is listed twice.
        assertEquals(trips.getAdapter().getItemCount(), listed.size());
        // The search went into the history as a single entry; stop 1 of its timetable is the
        // destination.
        assertEquals(1, ConnectionStore.getInstance().getHistory().size());
        assertEquals("Bismarckplatz", ConnectionStore.getInstance().getHistory().get(0).getTimetable().getStop(1).getName());

        trips.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView legs = waitForRows(activity, trips, 1);
        View map = legs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_map);
        // The first leg offers a map button, and clicking it opens the route screen.
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();

        RecyclerView markers = waitForRows(activity, legs, 1);
        RouteView route = activity.findViewById(R.id.route_view);
        assertNotNull(route);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.PersonalTimetable_googlemaps_journey_headline),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // destination flag and start marker
        assertEquals(2, markers.getAdapter().getItemCount());
    }

    @Test
    public void thePlacesAroundThePositionAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.pointApp();
        // Grants location permission and enables the GPS provider before the activity starts, so
        // the tab can ask for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                MainTabActivity.buildStartIntent("surrounding", null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing this comes before the simulated fix, so the fix reaches whatever listener the
        // press set up.
        activity.findViewById(R.id.surrounding_here).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.4093);
        here.setLongitude(8.6934);
        // The shadow location manager delivers this fixed position to the registered listeners.
        shadowOf(lm).simulateLocation(here);

        RecyclerView places = waitForRows(activity, null, 1);
        // every kind is on in fresh settings: the stop, car and bike sharing and the next stop
        assertEquals(4, places.getAdapter().getItemCount());
        // The first place listed is the stop.
        assertEquals("Bismarckplatz",
                ((TextView) places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
    }
}
