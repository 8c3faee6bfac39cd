package app.timetable;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * The legs of a trip, each from its departure to its arrival with its line; a leg's map button
 * shows its route.
 */
public class TripDetailFragment extends BaseTabFragment {

    private static final String KEY_TRIP = TripDetailFragment.class.getName() + ".trip";

    public static TripDetailFragment newInstance(Trip trip) {
        TripDetailFragment fragment = new TripDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TRIP, trip);
        fragment.setArguments(args);
        return fragment;
    }

    private String describe(StopEvent event) {
        return DateFormat.getTimeFormat(getActivity()).format(event.getTime().getMillis())
                + " " + event.getLocation().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tt2_list, container, false);
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        Trip trip = getArguments().getParcelable(KEY_TRIP);
        RowListAdapter<Connection> adapter = new RowListAdapter<Connection>() {
            @Override
            protected void bind(Row row, final Connection connection) {
                Journey journey = connection.getJourney();
                row.icon.setImageResource(journey.isFootpath() ? R.drawable.ic_point_foot_start : R.drawable.ic_point_station);
                row.title.setText(describe(connection.getOrigin()) + "\n" + describe(connection.getDestination()));
                row.description.setText(journey.isFootpath() ? "" : journey.getLine().getName());
                row.map.setVisibility(View.VISIBLE);
                row.map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteOnMap(connection, TripDetailFragment.this);
                    }
                });
            }
        };
        adapter.setItems(trip.getConnections());
        list.setAdapter(adapter);
        return view;
    }
}
