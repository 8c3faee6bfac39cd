package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.Calendar;
import java.util.List;

/**
 * The present request classes against the timetable stand-in: each answer comes back as model
 * objects, errors as ServiceRequest reports them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class TimetableRequestsTest {

    /**
     * The sandbox's application context, used to write the shared preferences that the requests
     * read their server settings from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @ClassRule
    public static final TimetableStandIn server = new TimetableStandIn();

    @Before
    public void pointAtServer() {
        server.pointApp();
    }

    /**
     * Takes the current day in the default time zone and sets the given hour and minute, with
     * seconds and milliseconds set to zero, so expected times compare exactly with parsed millis;
     * today(7, 25) is 07:25:00.000 of the day the test runs.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Only the identifier is set and the other three constructor arguments are null; the tests
     * expect the answer to supply the station's name.
     */
    private static MapLocation station(String id) {
        return new StationLocation(id, null, null, null);
    }

    @Test
    public void departuresFollowTheRequestTimeAndCarryLineAndCancellation() throws Exception {
        StationMonitor monitor = new StationMonitor();
        monitor.setStation(station("hd-bismarckplatz"));
        // The request time of 07:25 is also the lower bound that the loop below checks the first
        // departure against.
        monitor.setTime(new RequestTime(today(7, 25)));
        StationMonitorRequest request = new StationMonitorRequest(monitor);
        request.execute();

        assertTrue(request.readResponse());
        List<Departure> departures = request.getStationMonitor().getDepartures();
        assertEquals(8, departures.size());
        // Starting from the request time, each departure must be no earlier than the one before
        // it, so the list is ascending with ties allowed and never starts before 07:25.
        long last = today(7, 25);
        boolean cancelled = false;
        for (Departure departure : departures) {
            long time = departure.getStopEvent().getTime().getMillis();
            assertTrue(time >= last);
            last = time;
            assertNotNull(departure.getJourney().getLine().getDestination().getName());
            // The flags are OR-ed together, so a single cancelled departure among the eight is
            // enough.
            cancelled |= departure.isCancelled();
        }
        // line 32's 07:30 run (at Bismarckplatz 07:37) is cancelled in the data file
        assertTrue(cancelled);
        // The station comes back with its name even though the request only carried the
        // identifier.
        assertEquals("Bismarckplatz", request.getStationMonitor().getStation().getName());
    }

    @Test
    public void anAmbiguousStationAnswersCandidatesInsteadOfDepartures() throws Exception {
        StationMonitor monitor = new StationMonitor();
        monitor.setStation(new BasicMapLocation("Hauptbahnhof"));
        StationMonitorRequest request = new StationMonitorRequest(monitor);
        request.execute();

        assertEquals(2, request.getStationMonitor().getCandidates().size());
        // Departures stay null, not an empty list, when candidates are returned.
        assertNull(request.getStationMonitor().getDepartures());
    }

    @Test
    public void aTripQueryReturnsTripsWithLegsTimesAndTickets() throws Exception {
        TimetableQuery query = new TimetableQuery();
        query.setOrigin(station("ma-paradeplatz"));
        query.setDestination(station("hd-bismarckplatz"));
        query.setTime(today(8, 0));
        // Limits the search to a single section.
        query.setSections(new TimetableSection[]{new TimetableSection("rnv")});
        PersonalTimetable timetable = new PersonalTimetable();
        timetable.setQuery(query);
        PersonalTimetableRequest request = new PersonalTimetableRequest(timetable);
        request.execute();

        Timetable answer = request.getTimetable();
        assertTrue(answer.isComplete());
        List<Trip> trips = answer.getTrips();
        assertEquals(3, trips.size());
        Connection leg = trips.get(0).getFirstConnection();
        // The first leg leaves exactly at the requested 08:00 and arrives at 08:38.
        assertEquals(today(8, 0), leg.getOrigin().getTime().getMillis());
        assertEquals(today(8, 38), leg.getDestination().getTime().getMillis());
        assertEquals("5", leg.getJourney().getLine().getName());
        assertEquals(6, leg.getJourney().getLegs().getItems().size());
        assertEquals("EZ", trips.get(0).getItems().get(0).getProductCode());
        // A lookup by the third trip's id gives back position 2.
        assertEquals(2, answer.indexOfId(trips.get(2).getId()));
    }

    @Test
    public void theReportFolderIsStoredAndTheNextFetchAsksOnlyForNewerReports() throws Exception {
        // Empties the shared report store that earlier tests may have filled, so the counts below
        // start from zero.
        ReportStore.getInstance().removeOlderThan(Long.MAX_VALUE);
        UpdateFetcher fetcher = new UpdateFetcher();
        // The first fetch finds 6 reports in total: 3 new, 1 of them important, and the store then
        // holds 3.
        UpdateStats first = fetcher.fetch(false);
        assertEquals(3, first.newCount);
        assertEquals(1, first.newImportantCount);
        assertEquals("Bauarbeiten Bismarckplatz", first.firstNewItem.getTitle());
        assertEquals(6, first.totalCount);
        assertEquals(3, ReportStore.getInstance().getAll().size());

        // Fetching again without the flag finds nothing new. With true, the same 3 are reported as
        // new again, yet the store still holds 3, so fetching again adds no duplicates.
        assertEquals(0, fetcher.fetch(false).newCount);
        assertEquals(3, fetcher.fetch(true).newCount);
        assertEquals(3, ReportStore.getInstance().getAll().size());
    }

    @Test
    public void theExceptionFieldOfAnAnswerBecomesTheRequestsError() throws Exception {
        StationMonitor monitor = new StationMonitor();
        monitor.setStation(station("nowhere"));
        StationMonitorRequest request = new StationMonitorRequest(monitor);
        request.execute();

        // The HTTP status is 200, yet the answer's exception field becomes both the response
        // exception and the request's error, and no monitor is set.
        assertEquals(200, request.getResponseCode());
        assertEquals("unknown station", request.getResponseException().getMessage());
        assertEquals("unknown station", request.getError().getMessage());
        assertNull(request.getStationMonitor());

        TimetableQuery query = new TimetableQuery();
        query.setOrigin(station("hd-rohrbach"));
        query.setDestination(station("ma-paradeplatz"));
        PersonalTimetable timetable = new PersonalTimetable();
        timetable.setQuery(query);
        PersonalTimetableRequest tripRequest = new PersonalTimetableRequest(timetable);
        tripRequest.execute();
        // The trip request keeps the answer's exception code 2, and its timetable exists but is
        // not complete.
        assertEquals(2, tripRequest.getResponseException().getCode());
        assertFalse(tripRequest.getTimetable().isComplete());
    }

    @Test
    public void aNon2xxAnswerIsReadFromTheErrorStreamAndReported() throws Exception {
        context.getSharedPreferences(DefaultConfig.getProfileName(), 0).edit()
                .putString(AppPreferences.SERVICE_PATH, "/services.php/services/missing.json").commit();
        StationMonitor monitor = new StationMonitor();
        monitor.setStation(station("hd-bismarckplatz"));
        StationMonitorRequest request = new StationMonitorRequest(monitor);
        request.execute();

        assertEquals(404, request.getResponseCode());
        assertEquals(404, request.getResponseException().getCode());
        assertNotNull(request.getError());
    }

    @Test
    public void anUnreachableServerLeavesNoAnswerAndAnError() throws Exception {
        TimetableStandIn.pointAt("http://127.0.0.1:1");
        StationMonitor monitor = new StationMonitor();
        monitor.setStation(station("hd-bismarckplatz"));
        StationMonitorRequest request = new StationMonitorRequest(monitor);
        request.execute();

        // readResponse is false and the response code is -1 because no HTTP status was ever
        // received.
        assertFalse(request.readResponse());
        assertNull(request.getStationMonitor());
        assertEquals(-1, request.getResponseCode());
        assertNotNull(request.getError());
    }
}
