/*
 * Collects a trip search and runs it. search() checks that origin and destination are typed, then
 * verifies one unverified point at a time through a PointSearch task; that task fills the point
 * and calls search() again, so the step repeats until every typed point is verified. Then the
 * points and the connection are stored, the query is built and a TimetableLoader starts. Its
 * answers gather in results until onFinished opens TripListFragment or says nothing was found. The
 * chosen time survives recreation through the saved state, and the history can fill the fields and
 * search again.
 */
package app.timetable;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.inputview.TimetableHistoryListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The start screen of the timetable tab: origin, optional via and destination (typed and verified
 * against the server, or taken from the connection history), date and time, then the trips.
 */
public class TripSearchFragment extends BaseTimetableFragment
        implements TimetableListener, de.allavan.uptrade.android.fahrinfo.view.inputview.TimetableListener {

    /**
     * Indexes into fields and points; search verifies in this order, so origin first, then
     * destination, then via.
     */
    private static final int ORIGIN = 0, DESTINATION = 1, VIA = 2;
    private static final String KEY_TIME = TripSearchFragment.class.getName() + ".time";

    private final EditText[] fields = new EditText[3];
    /**
     * points[i] is the verified location for fields[i], or null; isVerified ties the two together
     * by name.
     */
    private final MapLocation[] points = new MapLocation[3];
    private Button timeButton;
    private TimetableHistoryListView history;

    /** Departure time in millis; -1 is now. */
    private long time = -1;
    private TimetableLoader loader;
    /**
     * Kept so cancel can stop a running verification; PointSearch clears it when its answer
     * arrives.
     */
    private SearchTask verification;
    /**
     * Collects the results of every request of one query; startQuery clears it, so a new search
     * never mixes with the last one.
     */
    private final ArrayList<TripResult> results = new ArrayList<TripResult>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The default -1 keeps "now" when the saved state lacks the key.
            time = savedInstanceState.getLong(KEY_TIME, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_search, container, false);
        fields[ORIGIN] = view.findViewById(R.id.trip_origin);
        fields[DESTINATION] = view.findViewById(R.id.trip_destination);
        fields[VIA] = view.findViewById(R.id.trip_via);
        timeButton = view.findViewById(R.id.trip_time);
        history = view.findViewById(R.id.trip_history);
        history.setListener(this);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        view.findViewById(R.id.trip_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        showTime();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TIME, time);
    }

    @Override
    public void onDestroyView() {
        // Stops the loader and any running verification before the views go away.
        cancel();
        super.onDestroyView();
    }

    private void cancel() {
        if (loader != null) {
            loader.cancelRequest();
            loader = null;
        }
        if (verification != null) {
            verification.cancel(true);
            verification = null;
        }
    }

    private void pickDate() {
        // Starts from the chosen time, or from the current moment while time is -1. The date
        // dialog opens the time dialog, and only the time dialog's answer stores a new time.
        final Calendar c = Calendar.getInstance();
        if (time >= 0) {
            c.setTimeInMillis(time);
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                c.set(year, month, day);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        // Seconds and millis are zeroed, so picking 14:30 stores exactly
                        // 14:30:00.000 of the chosen day.
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        time = c.getTimeInMillis();
                        showTime();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime() {
        if (time < 0) {
            timeButton.setText(R.string.trip_time_now);
        } else {
            timeButton.setText(DateFormat.getDateFormat(getActivity()).format(time) + " "
                    + DateFormat.getTimeFormat(getActivity()).format(time));
        }
    }

    /**
     * A point counts as verified while its field still shows the verified location's name.
     */
    private boolean isVerified(int index) {
        // Editing a verified field breaks the match, so the next search verifies that field again.
        return points[index] != null && fields[index].getText().toString().equals(points[index].getName());
    }

    private void setPoint(int index, MapLocation location) {
        points[index] = location;
        // A null location empties the field, which also makes isVerified false for that index.
        fields[index].setText(location == null ? "" : location.getName());
    }

    /**
     * Verifies the first typed point not yet verified; with all verified, asks for the trips.
     */
    final void search() {
        String origin = fields[ORIGIN].getText().toString().trim();
        String destination = fields[DESTINATION].getText().toString().trim();
        if (origin.length() == 0 || destination.length() == 0) {
            Toast.makeText(getActivity(), R.string.trip_missing_points, Toast.LENGTH_SHORT).show();
            return;
        }
        if (fields[VIA].getText().toString().trim().length() == 0) {
            // A cleared via field drops its earlier point, so a stale via is not sent with the
            // query.
            points[VIA] = null;
        }
        for (int i = 0; i < 3; i++) {
            String text = fields[i].getText().toString().trim();
            if (text.length() > 0 && !isVerified(i)) {
                // Only one verification runs per call; its answer calls search again, which then
                // moves on to the next unverified field.
                verify(i, text);
                return;
            }
        }
        // Each verified point goes into the PointStore, and the search goes into the
        // ConnectionStore, before the query starts.
        for (MapLocation point : points) {
            if (point != null) {
                PointStore.getInstance().add(point);
            }
        }
        Timetable timetable = buildTimetable(points[ORIGIN], points[DESTINATION], points[VIA], time,
                AppSettings.getSearchProviderArray());
        ConnectionStore.getInstance().add(timetable);
        startQuery(timetable);
    }

    /**
     * The query of a search: one section per trip source; a single source is a personal timetable,
     * several are a km timetable, which the loader splits into one request per section.
     */
    static Timetable buildTimetable(MapLocation origin, MapLocation destination, MapLocation via, long time,
                                    TimetableSection[] sections) {
        TimetableQuery query = new TimetableQuery();
        query.setOrigin(origin);
        query.setDestination(destination);
        query.setVia(via);
        // -1 becomes the current moment here, when the search runs, not when the time was picked.
        query.setTime(time < 0 ? System.currentTimeMillis() : time);
        query.setSections(sections);
        Timetable timetable = sections.length > 1 ? new KmPersonalTimetable() : new PersonalTimetable();
        timetable.setQuery(query);
        return timetable;
    }

    private void startQuery(Timetable timetable) {
        // An earlier loader or verification is stopped first, so only this query adds to results.
        cancel();
        results.clear();
        loader = new TimetableLoader(timetable);
        loader.startRequest(this);
    }

    private void verify(final int index, String text) {
        // The typed text becomes the name of an otherwise empty location, which the search task
        // looks up.
        verification = new PointSearch(this, index, new BasicMapLocation(null, text, null, null, null));
        verification.execute();
    }

    /**
     * A typed point checked by the server: no candidate tells so, several are offered to pick.
     */
    private static final class PointSearch extends SearchTask {
        /**
         * Holds the fragment whose point it fills and the index of that point.
         */
        private final TripSearchFragment owner;
        private final int index;

        PointSearch(TripSearchFragment owner, int index, MapLocation typed) {
            super(typed);
            this.owner = owner;
            this.index = index;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            List<?> result = (List<?>) obj;
            // A cancelled task, or a fragment no longer attached to an activity, drops the answer,
            // because the dialogs need the activity.
            if (isCancelled() || owner.getActivity() == null) {
                return;
            }
            owner.verification = null;
            // A null list means the search failed, and the exception kept by the task is shown.
            if (result == null) {
                ErrorDialogs.showError(owner.getActivity(), mException);
            } else if (result.isEmpty()) {
                new AlertDialog.Builder(owner.getActivity())
                        .setTitle(R.string.Request_response_verified_station)
                        .setMessage(R.string.Request_response_no_station_found)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            } else if (result.size() == 1) {
                // A single match is taken at once; search then carries on with the next point or
                // the query.
                owner.setPoint(index, (MapLocation) result.get(0));
                owner.search();
            } else {
                StationDialogs.createStationPicker(owner.getActivity(), result, new StationCallback() {
                    @Override
                    protected void onStationFound(MapLocation ml) {
                        owner.setPoint(index, ml);
                        owner.search();
                    }
                }).setTitle(R.string.Request_response_verified_station_pick).show();
            }
        }
    }

    @Override
    public final void onRequestResult(PersonalTimetableRequest request) {
        Timetable answer = request.getTimetable();
        // Timetable.EMPTY marks a request that brought nothing; only real answers are shown and
        // add their results.
        if (answer != Timetable.EMPTY) {
            setTimetable(answer, true);
            results.addAll(answer.getResults());
        }
    }

    @Override
    public final void onFinished() {
        // The loader is done, so cancel no longer touches it; an empty result after all requests
        // only shows a toast.
        loader = null;
        if (results.isEmpty()) {
            Toast.makeText(getActivity(), R.string.trip_no_trips, Toast.LENGTH_SHORT).show();
            return;
        }
        addDefaultChildFragment(TripListFragment.newInstance(results));
    }

    /**
     * A connection of the history searches again from its points.
     */
    @Override
    public final void onTimetableClick(Connection connection) {
        Timetable timetable = connection.getTimetable();
        // Stops 0 and 1 are origin and destination; the via at index 2 is used only when hasVia
        // says so, and otherwise the via field is emptied. setPoint writes each location's name
        // into its field, so search treats these points as verified and goes on to the query.
        setPoint(ORIGIN, timetable.getStop(0));
        setPoint(DESTINATION, timetable.getStop(1));
        setPoint(VIA, timetable.hasVia(2) ? timetable.getStop(2) : null);
        search();
    }

    /**
     * A long press offers to remove the connection from the history.
     */
    @Override
    public final boolean onTimetableLongClick(final Connection connection) {
        // Removal waits for the OK button; the history list is then loaded again so it drops the
        // entry. Returning true consumes the long press.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.trip_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectionStore.getInstance().remove(connection);
                        history.load();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
