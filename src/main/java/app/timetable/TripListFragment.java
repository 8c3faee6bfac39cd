/*
 * Shows the trips of a finished search as a list. newInstance puts the search results into the
 * fragment's arguments. onCreateView reads them back, keeps the trips of the error-free results
 * through tripsOf, and binds each trip to a row: the title is the first departure and last arrival
 * time, and the description joins changesOf and linesOf. Tapping a row opens that trip's details
 * as a child fragment; with no trips an empty text is shown instead.
 */
package app.timetable;

import android.os.Bundle;
import android.text.format.DateFormat;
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
 * The trips a search found: departure and arrival, changes and lines; a trip opens its legs.
 */
public class TripListFragment extends BaseTabFragment {

    private static final String KEY_RESULTS = TripListFragment.class.getName() + ".results";

    /**
     * The results travel as a parcelable list in the arguments, so a fragment the system recreates
     * still finds them in onCreateView.
     */
    public static TripListFragment newInstance(ArrayList<TripResult> results) {
        TripListFragment fragment = new TripListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_RESULTS, results);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The trips of every result that carries no error, in the results' order.
     */
    static List<Trip> tripsOf(List<TripResult> results) {
        List<Trip> trips = new ArrayList<Trip>();
        for (TripResult result : results) {
            if (result.isPresent() && !result.getError().isPresent()) {
                trips.addAll(result.getTrips());
            }
        }
        return trips;
    }

    /**
     * Changes are the vehicle legs after the first; footpaths don't count.
     */
    static int changesOf(Trip trip) {
        // Example: bus, footpath, tram gives two rides and so one change; a trip of footpaths only
        // gives zero rides, and the max keeps the count at 0 instead of -1.
        int rides = 0;
        for (Connection connection : trip.getConnections()) {
            if (!connection.getJourney().isFootpath()) {
                rides++;
            }
        }
        return Math.max(0, rides - 1);
    }

    /**
     * Names the line of every vehicle leg in trip order, comma separated, skipping footpaths; tram
     * 5, footpath, bus 45 gives "5, 45", and a walk-only trip gives an empty text.
     */
    static String linesOf(Trip trip) {
        StringBuilder sb = new StringBuilder();
        for (Connection connection : trip.getConnections()) {
            if (!connection.getJourney().isFootpath()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(connection.getJourney().getLine().getName());
            }
        }
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tt2_list, container, false);
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<TripResult> results = getArguments().getParcelableArrayList(KEY_RESULTS);
        List<Trip> trips = tripsOf(results);
        RowListAdapter<Trip> adapter = new RowListAdapter<Trip>() {
            @Override
            protected void bind(Row row, Trip trip) {
                row.icon.setImageResource(R.drawable.ic_point_station);
                // Both times use the device's 12 or 24 hour style, taken from the first leg's
                // origin and the last leg's destination.
                row.title.setText(getString(R.string.trip_times,
                        DateFormat.getTimeFormat(getActivity()).format(trip.getFirstConnection().getOrigin().getTime().getMillis()),
                        DateFormat.getTimeFormat(getActivity()).format(trip.getLastConnection().getDestination().getTime().getMillis())));
                row.description.setText(getString(R.string.trip_changes, changesOf(trip)) + "  " + linesOf(trip));
            }

            @Override
            protected void onItemClick(Trip trip) {
                addDefaultChildFragment(TripDetailFragment.newInstance(trip));
            }
        };
        adapter.setItems(trips);
        list.setAdapter(adapter);
        TextView empty = view.findViewById(R.id.empty);
        empty.setText(R.string.trip_no_trips);
        empty.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
