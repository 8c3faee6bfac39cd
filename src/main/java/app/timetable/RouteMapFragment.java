/*
 * Shows one RouteRequest handed in through the fragment arguments: newInstance stores it under
 * KEY_ROUTE, and both the fallback title and onCreateView read it back from there. The view sets
 * the title text, passes the whole route to a RouteView to draw, and lists the route's markers in
 * a RecyclerView whose rows show each marker's icon, text and coordinates.
 */
package app.timetable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * A route on the map: its title, the drawn route and the list of its markers.
 */
public class RouteMapFragment extends BaseTabFragment {

    /**
     * The full class name as prefix keeps this key apart from the keys of other classes in the
     * same Bundle.
     */
    private static final String KEY_ROUTE = RouteMapFragment.class.getName() + ".route";

    public static RouteMapFragment newInstance(RouteRequest route) {
        RouteMapFragment fragment = new RouteMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ROUTE, route);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getFallbackTitle() {
        // Requires the fragment to have been made by newInstance, otherwise the arguments or the
        // route here are null.
        RouteRequest route = getArguments().getParcelable(KEY_ROUTE);
        return route.getTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route, container, false);
        RouteRequest route = getArguments().getParcelable(KEY_ROUTE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(route.getTitle());
        ((RouteView) view.findViewById(R.id.route_view)).setRoute(route);
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // onItemClick is not overridden, so tapping a marker row does nothing.
        RowListAdapter<StopMarker> adapter = new RowListAdapter<StopMarker>() {
            @Override
            protected void bind(Row row, StopMarker marker) {
                row.icon.setImageResource(marker.getIconResId());
                row.title.setText(marker.getText());
                // A marker without a stop gets an empty description; otherwise latitude and
                // longitude print with five decimals under Locale.US, so the separator is always a
                // dot, e.g. "49.48750, 8.46600".
                row.description.setText(marker.getStop() == null ? null : String.format(java.util.Locale.US, "%.5f, %.5f",
                        marker.getStop().getLatitude(), marker.getStop().getLongitude()));
            }
        };
        adapter.setItems(route.getMarkers());
        list.setAdapter(adapter);
        return view;
    }
}
