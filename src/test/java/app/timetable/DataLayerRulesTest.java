package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.List;

/**
 * Rules the requests and screens rest on: host ranking, saved monitor state, the kinds of points
 * an answer holds, and the point histories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class DataLayerRulesTest {

    @Test
    public void hostsThatAnsweredComeFirstFastestFirstAndFailedOnesLast() {
        RequestQueue queue = new RequestQueue(new String[]{"https://a.example", "https://b.example", "http://c.example:8080"});
        java.util.Map<String, RequestEntry> byHost = new java.util.HashMap<>();
        for (int i = 0; i < 3; i++) {
            RequestEntry entry = queue.next();
            byHost.put(entry.getHost(), entry);
        }
        RequestEntry a = byHost.get("a.example");
        RequestEntry b = byHost.get("b.example");
        RequestEntry c = byHost.get("c.example:8080");
        a.setResponseCode(503);
        a.setDuration(10);
        b.setResponseCode(200);
        b.setDuration(900);
        c.setResponseCode(200);
        c.setDuration(100);
        queue.add(a);
        queue.add(b);
        queue.add(c);

        assertSame(c, queue.next());
        assertEquals("http", c.getProtocol());
        assertSame(b, queue.next());
        assertSame(a, queue.next());
        assertTrue(RequestEntry.isRetryable(503));
        assertTrue(RequestEntry.isRetryable(-1));
        assertFalse(RequestEntry.isRetryable(404));
    }

    @Test
    public void aMonitorSurvivesTheSavedStateWithItsStationAndAnswer() {
        String json = "{\"station\":{\"type\":1,\"pointId\":\"x\",\"name\":\"Bismarckplatz\",\"geoPosition\":{\"latitude\":49.4,\"longitude\":8.6}},"
                + "\"departures\":[{\"stopEvent\":{\"travelInfo\":{\"scheduledDatetime\":{\"datetime\":\"2026-12-16T07:37:00\"}}},"
                + "\"journey\":{\"type\":0,\"line\":{\"name\":\"32\",\"backgroundColor\":\"#e2001a\"}},\"cancelled\":true}]}";
        StationMonitor monitor = JsonConverter.getConverter().fromJson(json, StationMonitor.class);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(monitor, 0);
        parcel.setDataPosition(0);
        StationMonitor restored = parcel.readParcelable(StationMonitor.class.getClassLoader());
        parcel.recycle();

        assertTrue(restored.getStation() instanceof StationLocation);
        assertTrue(restored.isValid());
        Departure departure = restored.getDepartures().get(0);
        assertTrue(departure.isCancelled());
        assertTrue(departure.getJourney() instanceof ServiceJourney);
        assertEquals(0xffe2001a, departure.getJourney().getLine().getBackgroundColor());

        restored.prepare();
        assertEquals(null, restored.getDepartures());
    }

    @Test
    public void pointTypesSelectTheirKindsAndUnknownOnesAreDropped() {
        List<MapLocation> points = JsonConverter.getConverter().fromJson(
                "[{\"type\":0,\"pointId\":\"s\",\"name\":\"Stop\"},{\"type\":2,\"pointId\":\"p\"},{\"type\":3,\"name\":\"Hauptstr. 1\"},"
                        + "{\"type\":4,\"name\":\"Heidelberg\"},{\"type\":5,\"pointId\":\"h\"},{\"type\":9}]",
                new com.google.gson.reflect.TypeToken<List<MapLocation>>() { }.getType());

        assertTrue(points.get(0) instanceof BasicMapLocation);
        assertTrue(points.get(1) instanceof POI);
        assertTrue(points.get(2) instanceof Address);
        assertTrue(new Point(points.get(2)).isAddress());
        assertTrue(points.get(3) instanceof City);
        assertTrue(points.get(4) instanceof Hub);
        assertEquals(null, points.get(5));
        assertTrue(points.get(2).isValid());
        assertFalse(points.get(2).isComplete());
        assertFalse(new BasicMapLocation(null, null, null, null, null).isValid());
    }

    @Test
    public void historiesPutTheNewestFirstAndKeepFavouritesWhenPruned() {
        PointStore points = PointStore.getInstance();
        points.removeOlderThan(Long.MAX_VALUE);
        MapLocation home = new Address("Hauptstr. 1", "Heidelberg", null);
        MapLocation work = new StationLocation("w", "Bismarckplatz", "Heidelberg", null);
        points.add(home);
        points.add(work);
        points.getAll().get(1).setFavorite(true);
        points.saveFavorite(points.getAll().get(1));
        points.add(work);

        points.refresh();
        assertEquals(2, points.getAll().size());
        assertEquals(work, points.getAll().get(0).getLocation());
        assertEquals(1, points.getPoints("haupt", null).size());
        assertEquals(1, points.getPoints(null, MapLocation.TYPE_STATION).size());
        points.removeOlderThan(Long.MAX_VALUE);
        assertEquals(home, points.getAll().get(0).getLocation());
        assertEquals(1, points.getAll().size());

        HistoryStore history = HistoryStore.getInstance();
        history.removeOlderThan(Long.MAX_VALUE);
        Point first = new Point(work);
        first.setFavorite(true);
        history.add(first, true);
        history.add(new Point(work), true);
        assertEquals(1, history.getEntries(null, 0).size());
        assertTrue(history.getEntries(null, 0).get(0).isFavorite());
    }
}
