/*
 * Checks the app-wide trip and point history stores and their row adapters, with no server
 * involved. A trip search and a single point are each added to their store and bound through the
 * adapter into a row view built by hand. Then the row's favorite star is clicked. The store is
 * refreshed before each add and again after the click, so the assertions read the store's state
 * after refresh. The trip test also checks which fields of the origin, via and destination the row
 * shows.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointAdapter;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointRowListener;
import de.allavan.uptrade.android.fahrinfo.view.inputview.TimetableAdapter;
import de.allavan.uptrade.android.fahrinfo.view.inputview.TimetableRowListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class TripHistoryTest {

    /**
     * The name fills both of the first two arguments, the region may be null, and the coordinates
     * are the same for every stop; the last argument is null.
     */
    private static MapLocation stop(String name, String region) {
        return new BasicMapLocation(name, name, region, new Stop(49.48, 8.46), null);
    }

    /**
     * Ignores clicks on whole rows; returning false from onLongClick follows Android's convention
     * for an event left unconsumed. Only the star's own click matters here.
     */
    private static final TimetableRowListener IGNORE = new TimetableRowListener() {
        @Override public void onClick(Connection connection) { }
        @Override public boolean onLongClick(Connection connection) { return false; }
    };

    @Test
    public void searchIsKeptInTheHistoryShownWithItsViaAndStarred() {
        ConnectionStore store = ConnectionStore.getInstance();
        // Refreshes the singleton store first, so it starts from its saved state rather than what
        // another test left in memory.
        store.refresh();
        TimetableQuery query = new TimetableQuery();
        query.setOrigin(stop("Paradeplatz", "Mannheim"));
        query.setDestination(stop("Bismarckplatz", "Heidelberg"));
        query.setVia(stop("Edingen", null));
        query.setSections(new TimetableSection[]{new TimetableSection("oepnv")});
        Timetable timetable = new PersonalTimetable();
        timetable.setQuery(query);
        // The store keeps the timetable, and the history hands it back as a Connection.
        store.add(timetable);

        List<Connection> history = store.getHistory();
        TimetableAdapter adapter = new TimetableAdapter(history, IGNORE);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The row is created and bound by hand with a FrameLayout as parent, so no RecyclerView or
        // layout pass is needed.
        assertEquals(0, adapter.getItemViewType(0));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        View row = holder.itemView;
        assertEquals("Paradeplatz", ((TextView) row.findViewById(R.id.tv_startname)).getText().toString());
        assertEquals("Edingen", ((TextView) row.findViewById(R.id.tv_via)).getText().toString());
        // The row shows the origin's name, the via's name and the destination's region.
        assertEquals("Heidelberg", ((TextView) row.findViewById(R.id.tv_destregion)).getText().toString());

        row.findViewById(R.id.img_favorite).performClick();

        // After the star click the store is refreshed, and the test expects its search at index 0
        // with the star set and the destination kept as stop 1.
        store.refresh();
        Connection kept = store.getHistory().get(0);
        assertTrue(kept.isFavorite());
        assertEquals("Bismarckplatz", kept.getTimetable().getStop(1).getName());
    }

    @Test
    public void searchedPointIsKeptInThePointHistoryAndStarred() {
        PointStore store = PointStore.getInstance();
        store.refresh();
        // A point with a region, added to the shared point store.
        store.add(stop("Rohrbach Markt", "Heidelberg"));

        PointAdapter adapter = new PointAdapter(store.getAll(), new PointRowListener() {
            @Override public void onClick(Point point) { }
            @Override public boolean onLongClick(Point point) { return false; }
        });
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Rohrbach Markt", ((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());

        holder.itemView.findViewById(R.id.img_favorite).performClick();

        store.refresh();
        // The star is still set after refresh.
        assertTrue(store.getAll().get(0).isFavorite());
    }
}
