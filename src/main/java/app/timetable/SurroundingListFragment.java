/*
 * Shows the places within RADIUS around a centre taken from the device position or a picked
 * contact's postal address. Both paths end in load, which puts the place name in the status line,
 * cancels a running task and starts a background fetch. fetch asks the server for the surrounding
 * points and filters them by the settings' surrounding options. A contact address first goes
 * through a SearchTask, and the first candidate's coordinates become the centre. The tracker and
 * the task field are shared by these paths and are stopped in onDestroyView.
 */
package app.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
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
 * The start screen of the surroundings tab: around the current position or a contact's address,
 * the stops and the sharing and taxi offers of the kinds the settings switch on, each with its
 * marker icon and details.
 */
public class SurroundingListFragment extends BaseTabFragment {

    static final int RADIUS = 1000;
    /**
     * Lets onActivityResult tell the contact picker's answer apart from other results.
     */
    private static final int REQUEST_CONTACT = 41;

    private TextView status;
    private TextView empty;
    private RowListAdapter<MapLocation> adapter;
    private GpsLocationTracker tracker;
    /**
     * The one field holds either the contact lookup or the load, so onDestroyView can cancel
     * whichever is current.
     */
    private AsyncTask<?, ?, ?> task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surroundings, container, false);
        status = view.findViewById(R.id.tv_status);
        empty = view.findViewById(R.id.empty);
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One factory serves every row: bind resets it and sets location, style and size before
        // building each icon, so nothing carries over from the previous row.
        final MarkerDrawableFactory icons = new MarkerDrawableFactory(getActivity());
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.marker_size);
        adapter = new RowListAdapter<MapLocation>() {
            @Override
            protected void bind(Row row, MapLocation location) {
                icons.reset();
                icons.setLocation(location);
                MarkerStyler.applyStyle(icons, MarkerStyler.STYLE_LIST);
                icons.setSize(iconSize);
                row.icon.setImageDrawable((android.graphics.drawable.Drawable) icons.build());
                row.title.setText(location.getName());
                row.description.setText(detailsOf(location));
            }
        };
        list.setAdapter(adapter);

        view.findViewById(R.id.surrounding_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        View contact = view.findViewById(R.id.surrounding_contact);
        // The contact button is hidden unless the settings allow reading contacts.
        contact.setVisibility(AppSettings.getInstance().isReadContactsAllowed() ? View.VISIBLE : View.GONE);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from postal addresses, so the returned URI names an address row whose
                // formatted address readAddress can read.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI), REQUEST_CONTACT);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops location updates and cancels background work, so no callback reaches the destroyed
        // views.
        if (tracker != null) {
            tracker.stop();
            tracker = null;
        }
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDestroyView();
    }

    /**
     * The region, and for sharing and taxi offers their providers and the car's model and plate.
     */
    static String detailsOf(MapLocation location) {
        // Missing parts are left out and the rest are joined with " · ": region "Nord" with
        // providers A and B gives "Nord · A, B", and a location with nothing known gives an empty
        // string.
        List<String> parts = new ArrayList<String>();
        if (location.hasRegion()) {
            parts.add(location.getRegion());
        }
        if (location instanceof Transport) {
            Transport transport = (Transport) location;
            if (!transport.getProviderNames().isEmpty()) {
                parts.add(TextUtils.join(", ", transport.getProviderNames()));
            }
            // Model and plate are added only for carsharing vehicles.
            if (transport.getVehicle() instanceof CarsharingVehicle) {
                CarsharingVehicle car = (CarsharingVehicle) transport.getVehicle();
                if (car.hasCarModel()) {
                    parts.add(car.getCarModel());
                }
                if (car.hasLicensePlate()) {
                    parts.add(car.getLicensePlate());
                }
            }
        }
        return TextUtils.join(" · ", parts);
    }

    private void locate() {
        // A tracker from an earlier tap is stopped before the new one replaces it.
        if (tracker != null) {
            tracker.stop();
        }
        tracker = new GpsLocationTracker(getActivity()) {
            @Override
            public void onLocationChanged(Location location) {
                // Every position reported reloads the list, with the label for the current
                // position as the place name.
                load(location.getLatitude(), location.getLongitude(), getString(R.string.surrounding_here));
            }
        };
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A false return means no position can be asked for, and this is shown in the status line.
        if (!tracker.requestLocation(provider)) {
            status.setText(R.string.surrounding_no_position);
        }
    }

    /**
     * A picked contact's address is verified like a typed point; its position is the centre.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers for other requests, cancelled picks and results without data go to the
        // superclass.
        if (requestCode != REQUEST_CONTACT || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String address = readAddress(data.getData());
        if (address == null) {
            status.setText(R.string.surrounding_no_position);
            return;
        }
        final String name = address;
        task = new SearchTask(new BasicMapLocation(null, address, null, null, null)) {
            @Override
            protected void onPostExecute(Object obj) {
                List<?> result = (List<?>) obj;
                if (isCancelled() || getActivity() == null) {
                    return;
                }
                // Only the first candidate is used, and it must have coordinates; otherwise the
                // no-position text is shown and the list is left as it was.
                if (result == null || result.isEmpty() || ((MapLocation) result.get(0)).getCoordinates() == null) {
                    status.setText(R.string.surrounding_no_position);
                    return;
                }
                Stop position = ((MapLocation) result.get(0)).getCoordinates();
                load(position.getLatitude(), position.getLongitude(), name);
            }
        }.execute();
    }

    private String readAddress(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only the formatted-address column is asked for, so index 0 below is that column.
        Cursor c = getActivity().getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and finally closes the cursor on every path, including
            // when reading throws.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void load(final double latitude, final double longitude, String place) {
        status.setText(place);
        // A load still running for an earlier centre is cancelled, so its late result cannot
        // overwrite this one.
        if (task != null) {
            task.cancel(true);
        }
        task = new AsyncTask<Void, Void, List<MapLocation>>() {
            @Override
            protected List<MapLocation> doInBackground(Void... params) {
                return fetch(latitude, longitude);
            }

            @Override
            protected void onPostExecute(List<MapLocation> points) {
                if (getActivity() == null) {
                    return;
                }
                task = null;
                // On a failed request the no-position text replaces the place name, and an empty
                // list brings up the empty text.
                if (points == null) {
                    status.setText(R.string.surrounding_no_position);
                    points = new ArrayList<MapLocation>();
                }
                adapter.setItems(points);
                empty.setText(R.string.surrounding_empty);
                empty.setVisibility(points.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    /**
     * The places around a position of the kinds switched on in the settings; null when the
     * request failed.
     */
    static List<MapLocation> fetch(double latitude, double longitude) {
        SurroundingRequest request = new SurroundingRequest(new SurroundingPoints(latitude, longitude, RADIUS));
        try {
            request.execute();
        } catch (RequestException e) {
            // A request exception is reported to the caller as null, the same as an answer without
            // content.
            return null;
        }
        SurroundingPoints answer = request.getSurroundingPoints();
        if (answer == null) {
            return null;
        }
        // The server's points are narrowed to the kinds switched on in the surrounding options.
        return ProviderRegistry.getInstance().filterSurroundings(answer.getPoints(),
                AppSettings.getInstance().getSurroundingOptions());
    }
}
