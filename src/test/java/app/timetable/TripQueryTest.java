package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import de.allavan.uptrade.android.core.EosApplication;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A trip search and the surroundings against the timetable stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class TripQueryTest {

    @ClassRule
    public static final TimetableStandIn server = new TimetableStandIn();

    @Before
    public void pointAtServer() {
        // Robolectric resets preferences for every test, so the URL is written again before each
        // test.
        server.pointApp();
    }

    @Test
    public void aKmSearchIsAskedPerSectionAndEachSectionAnsweredByItsProvider() throws Exception {
        TimetableQuery query = new TimetableQuery();
        query.setOrigin(new StationLocation("hd-bismarckplatz", null, null, null));
        query.setDestination(new StationLocation("ma-paradeplatz", null, null, null));
        query.setTime(System.currentTimeMillis());
        // The sections the registry gives for this one key; the last assertion shows there are two
        // of them.
        query.setSections(ProviderRegistry.getInstance().getSections(Arrays.asList("bikesharing")));
        KmPersonalTimetable timetable = new KmPersonalTimetable();
        timetable.setQuery(query);

        final List<Timetable> answers = new ArrayList<>();
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals but still has to set the flag.
        final boolean[] finished = {false};
        new TimetableLoader(timetable).startRequest(new TimetableListener() {
            @Override
            public void onRequestResult(PersonalTimetableRequest request) {
                // Fails if a result arrives after onFinished.
                assertFalse(finished[0]);
                answers.add(request.getTimetable());
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        // Polls at most 500 rounds of 20 ms, about ten seconds. Each round runs the callbacks
        // posted to the main looper from the loader's requests.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(finished[0]);
        // One answer for each of the two sections.
        assertEquals(2, answers.size());
        List<String> lines = new ArrayList<>();
        for (Timetable answer : answers) {
            assertTrue(answer.isComplete());
            Trip trip = answer.getTrips().get(0);
            assertEquals("hd-bismarckplatz", trip.getFirstConnection().getOrigin().getLocation().getIdentifier());
            assertEquals("ma-paradeplatz", trip.getLastConnection().getDestination().getLocation().getIdentifier());
            lines.add(TripListFragment.linesOf(trip));
        }
        // public transport on line 5, and the bike from the rack at Bismarckplatz after a walk
        assertTrue(lines.toString(), lines.contains("5") && lines.contains("VRNnextbike Bismarckplatz"));
        // The input's query keeps both sections; each request got one of its own.
        assertEquals(2, timetable.getQuery().getSections().length);
    }
}
