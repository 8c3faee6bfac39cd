/*
 * Lists the distinct station maps of all stops in PointStore, and opens a StationMapFragment for
 * the tapped one. The views and adapter are built once in onCreateView. Each onResume starts a
 * background task that reads the store and builds the list with mapsOf; onPostExecute hands the
 * list to the adapter and shows the empty text when there are no maps. onPause cancels the task.
 */
package app.timetable;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen of the maps tab: the station maps of the stops in the point history; a map
 * opens its picture from the resource bundle.
 */
public class StationMapsFragment extends BaseTabFragment {

    private RowListAdapter<StationMap> adapter;
    private TextView empty;
    private AsyncTask<Void, Void, List<StationMap>> task;

    /**
     * Each map once, in the order of the history.
     */
    static List<StationMap> mapsOf(List<Point> points) {
        List<StationMap> maps = new ArrayList<StationMap>();
        for (Point point : points) {
            // Only BasicMapLocation points carry station maps; points of other kinds are skipped.
            if (!(point.getLocation() instanceof BasicMapLocation)) {
                continue;
            }
            for (StationMap map : ((BasicMapLocation) point.getLocation()).getStations()) {
                // Duplicates are detected by url, like StationMap.equals, and the first occurrence
                // keeps its place: history A with maps m1 and m2, then B with m2 and m3, gives m1,
                // m2, m3.
                if (!containsUrl(maps, map.getUrl())) {
                    maps.add(map);
                }
            }
        }
        return maps;
    }

    private static boolean containsUrl(List<StationMap> maps, String url) {
        for (StationMap map : maps) {
            // Null-safe url comparison: two maps without a url also count as the same map.
            if (map.getUrl() == null ? url == null : map.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tt2_list, container, false);
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        empty = view.findViewById(R.id.empty);
        empty.setText(R.string.maps_empty);
        adapter = new RowListAdapter<StationMap>() {
            @Override
            protected void bind(Row row, StationMap map) {
                row.icon.setImageResource(R.drawable.ic_point_station);
                row.title.setText(map.getName());
                row.description.setText(null);
            }

            @Override
            protected void onItemClick(StationMap map) {
                // The tapped map is passed along as the new fragment's parcelable argument.
                addDefaultChildFragment(StationMapFragment.newInstance(map));
            }
        };
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        task = new AsyncTask<Void, Void, List<StationMap>>() {
            @Override
            protected List<StationMap> doInBackground(Void... params) {
                return mapsOf(PointStore.getInstance().getAll());
            }

            @Override
            protected void onPostExecute(List<StationMap> maps) {
                // The result is dropped when the task was cancelled or the fragment has left its
                // activity, so detached views are never touched.
                if (isCancelled() || getActivity() == null) {
                    return;
                }
                adapter.setItems(maps);
                empty.setVisibility(maps.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    @Override
    public void onPause() {
        if (task != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a list finished
            // after pausing is never shown; the next onResume loads a fresh one.
            task.cancel(true);
            task = null;
        }
        super.onPause();
    }
}
