/*
 * Runs the departure monitor screen: the user picks a station from the search input, the history
 * list or a candidate dialog, and the fragment then polls departures for it on a Timer. Its
 * StationMonitor holds station, request time, adjustments and filter; getMonitor creates it on
 * demand, and UiUpdateRunnable replaces it with each result before calling onRefreshResult or
 * onRefreshFailed. setViewState switches the one RecyclerView between the history adapter and the
 * departure adapter. At most one poll runs, because startRefresh is only reached through
 * reloadMonitor, which calls stopRefresh first.
 */
package app.timetable;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.ListDividerDecoration;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointAdapter;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointRowListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class StationMonitorFragment extends BaseTabFragment
        implements DialogInterface.OnClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, PointRowListener,
        TimeTickListener, BackPressHandler, ListMarker {

    private static final String TAG = StationMonitorFragment.class.getSimpleName();
    /**
     * Request codes handed to child fragments and told apart in onActivityResult.
     */
    private final static int RESULTCODE_ASK_FOR_TIME_TYPE = 33;
    private final static int RESULTCODE_ADJUSTMENTS = 34;
    private final static int RESULTCODE_HST_FILTER = 35;
    private final static int REQUEST_LOCATION_PERMISSION = 5555;
    /**
     * The first poll runs 100 ms after scheduling.
     */
    private static final long SERVER_REQUEST_DELAY = 100L;
    /**
     * Poll period fallback of 30000 ms, i.e. 30 seconds, used when the preference cannot be read
     * as an Integer.
     */
    private static final int STARTDELAY = 1000 * 30;

    /**
     * Asking setViewState for EMPTY stores AUTOCOMPLETE, so EMPTY is only ever the initial value
     * of viewState.
     */
    static final int VIEWSTATE_EMPTY = 0;
    static final int VIEWSTATE_AUTOCOMPLETE = 1;
    static final int VIEWSTATE_HAS_RESULTS = 2;


    /**
     * Package-visible because UiUpdateRunnable replaces it with each result and
     * StationSearchWatcher reads it; null after onDestroy until getMonitor makes a new one.
     */
    StationMonitor monitor;
    /**
     * Non-null while a poll is scheduled; onPause reads this to decide whether onResume must
     * reload.
     */
    private MonitorUpdateTask refreshTask = null;
    ProgressTask refreshControl;
    private View emptyView;
    private int viewState = VIEWSTATE_EMPTY;
    private RecyclerView list;
    private DepartureAdapter departureAdapter;
    private final List<Point> searchResults = new ArrayList<>();
    private PointAdapter stationAdapter;
    private final List<Departure> departures = new ArrayList<>();
    private final List<MapLocation> stationPoints = new ArrayList<>();
    private StationPointAdapter stationPointAdapter;
    private boolean fixedTime;
    /**
     * One Timer for the fragment's whole life; onDestroy cancels it, and a cancelled
     * java.util.Timer throws IllegalStateException on any later schedule.
     */
    private final Timer refreshTimer = new Timer();
    /**
     * Polls left before the refresh stops itself: reset to 10 by startRefresh and lowered by each
     * result, so with a 30 s period the tenth and last result comes about 100 ms + 9 × 30 s,
     * roughly 270 s, after the start.
     */
    private int retryCount = 10;

    private int originalBackStackCount = 0;
    private Dialog dialog = null;


    private View noDeparturesView;
    private View noDeparturesText;
    private boolean refreshPending;
    private AutoRefreshTimer autoRefreshToggle = new AutoRefreshTimer(this);
    private PointSelector stationInput;


    /**
     * Station of the latest selection or request; saved with the state and selected again in
     * onCreateView, which restarts its poll.
     */
    MapLocation pendingStation = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCache(new DataCache());
        // The controller forwards menu actions back to this fragment.
        refreshControl = new StationMonitorController(this, getActivity());

        refreshControl.setDataCache(DataCache.getInstance());
        // The search watcher is its own owner, registers this fragment as its listener, serves as
        // the first controller step and is kept as stationInput.
        StationSearchWatcher searchWatcher = new StationSearchWatcher(this);
        StationSearchWatcher locationSearchWatcher = searchWatcher;
        locationSearchWatcher.setOwner(searchWatcher);
        locationSearchWatcher.setTabKey("station");
        locationSearchWatcher.setListener(this);
        stationInput = searchWatcher;

        List<ProgressStep> watchers = new ArrayList<>(2);
        watchers.add(searchWatcher);
        watchers.add(new PointTab("monitor"));
        refreshControl.setSteps(watchers);

        StationMonitor monitor = getMonitor();
        // Default adjustments come from the same preference key that saveSettings writes.
        monitor.setAdjustments(AdjustmentValues.load(AppSettings.getInstance().getPreferences(),
                "departure_monitor.stationmonitor_default_adjustments"));
        monitor.setTime(new RequestTime());
        fixedTime = false;
        stationAdapter = new PointAdapter(searchResults, this);
        AppConfig config = AppPreferences.getInstance().getConfig();
        departureAdapter = new DepartureAdapter(getActivity(), departures, config, this);
        stationPointAdapter = new StationPointAdapter(getActivity(), stationPoints);

        stationPointAdapter.setSelectionListener((DataCache) getCache());
        // A restored monitor replaces the fresh one configured above, so the saved adjustments and
        // time take over.
        if (savedInstanceState != null) {
            this.monitor = savedInstanceState.getParcelable("monitor");
            originalBackStackCount = savedInstanceState.getInt("originalBackStackCount");
            pendingStation = savedInstanceState.getParcelable("stationPoint");
        } else {
            // A fresh start records the back stack size; recreation restores it from the bundle
            // instead.
            originalBackStackCount = getFragmentManager().getBackStackEntryCount();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public final CharSequence getFallbackTitle() {
        return getString(R.string.title_fragment_monitor_search);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_monitor, container, false);

        refreshControl.attachView(v);

        list = v.findViewById(R.id.lst_stationmonitor_output);
        list.setOnTouchListener(this);
        emptyView = v.findViewById(R.id.inputview_list_emptyview);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext());
        ListDividerDecoration dividerItemDecoration =
                new ListDividerDecoration(ContextCompat.getDrawable
                        (list.getContext(),
                                R.drawable.list_divider_padded_thick));
        list.addItemDecoration(dividerItemDecoration);
        list.setLayoutManager(layoutManager);

        noDeparturesView = v.findViewById(R.id.stationmonitor_list_nodepartures);
        noDeparturesText = v.findViewById(R.id.stationmonitor_list_emptyview_text);

        // A pending station restarts its request; otherwise a results state with an empty list
        // falls back to the suggestion list.
        if (pendingStation != null) {
            selectStation(pendingStation);
        } else {
            if (viewState == VIEWSTATE_HAS_RESULTS && (departures == null || departures.size() == 0)) {
                setViewState(VIEWSTATE_AUTOCOMPLETE);
            } else {
                setViewState(viewState);
            }
        }
        stationInput.setMode(1);
        return v;
    }

    @Override
    public void onSaveInstanceState(final Bundle toSave) {
        super.onSaveInstanceState(toSave);
        toSave.putInt("originalBackStackCount", originalBackStackCount);
        // The pending station and monitor are saved so a recreated fragment resumes the same
        // request.
        toSave.putParcelable("stationPoint", pendingStation);
        toSave.putParcelable("monitor", getMonitor());
    }

    @Override
    public void onResume() {
        super.onResume();
        getCallbacks().setBackStackListener(this);
        // Brings the request time to now; setDepartureTime leaves a fixed time alone.
        setDepartureTime(AppInfo.getInstance().currentTimeMillis());
        if (!fixedTime) {
            autoRefreshToggle.setActive(true);
        }
        stationInput.resume();

        // Copies station, time and adjustments from the monitor into the input and controller
        // before the list is redrawn.
        refreshMonitorState();
        setViewState(viewState);

        // A poll that onPause stopped is restarted; otherwise the keyboard opens for typing a
        // station.
        if (refreshPending) {
            this.reloadMonitor();
        } else {
            ErrorDialogs.showKeyboard(getActivity(), stationInput.getInputView());
        }
    }


    @Override
    public void onPause() {
        getCallbacks().removeBackStackListener(this);
        storeStationFilter();
        hideKeyboard();

        // Read before stopRefresh, which nulls refreshTask; in the other order refreshPending
        // would always be false.
        refreshPending = refreshTask != null;
        autoRefreshToggle.setActive(false);
        stopRefresh();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (list != null) {
            list.setAdapter(null);
            list = null;
        }
        refreshControl.detachView(getView());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        refreshTimer.cancel();
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        refreshControl = null;
        monitor = null;
        stationAdapter = null;
        departureAdapter = null;
        stationPointAdapter = null;
        super.onDestroy();
    }


    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Hides the keyboard as soon as the user starts dragging a list.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideKeyboard();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // ignore
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch to the list, so scrolling still works.
        return false;
    }

    private void hideKeyboard() {
        final View v = getView();
        if (v != null) {
            ErrorDialogs.hideKeyboard(getActivity(), v.getWindowToken());
        }
    }

    final void setViewState(final int newState) {
        // EMPTY and AUTOCOMPLETE both end in AUTOCOMPLETE; leaving HAS_RESULTS stops the poll, and
        // suggestions are refilled only while resumed because onResume calls this again.
        switch (newState) {
            case VIEWSTATE_AUTOCOMPLETE:
            case VIEWSTATE_EMPTY:
                if (viewState != VIEWSTATE_AUTOCOMPLETE) {
                    int oldState = viewState;
                    viewState = VIEWSTATE_AUTOCOMPLETE;
                    if (oldState == VIEWSTATE_HAS_RESULTS) {
                        stopRefresh();
                    }
                }
                if (isResumed()) {
                    showResults();
                }
                break;
            case VIEWSTATE_HAS_RESULTS:
                // Showing results keeps the poll running and only hides the keyboard and swaps in
                // the departure adapter.
                viewState = VIEWSTATE_HAS_RESULTS;
                final View v = getView();
                if (v != null) {
                    ErrorDialogs.hideKeyboard(getActivity(), v.getWindowToken());
                }
                showNoDepartures();
                break;
            default:
                throw new IllegalArgumentException("parameter: " + newState);
        }
    }

    private void setListAdapter(final RecyclerView.Adapter pointAdapter) {
        // Setting the same adapter again is skipped; a data change notice redraws it instead.
        if (list.getAdapter() != pointAdapter) {
            list.setAdapter(pointAdapter);
        } else {
            pointAdapter.notifyDataSetChanged();
        }
    }

    private void showResults() {
        noDeparturesText.setVisibility(View.VISIBLE);
        noDeparturesView.setVisibility(View.GONE);
        setListAdapter(stationAdapter);
        final List<Point> items = HistoryStore.getInstance().getEntries(null, 0);
        // Only a non-empty history hides the empty view; this method never shows it again.
        if (!items.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
        searchResults.clear();
        searchResults.addAll(items);
        stationAdapter.notifyDataSetChanged();
    }

    private void showNoDepartures() {
        noDeparturesText.setVisibility(View.GONE);
        noDeparturesView.setVisibility(View.VISIBLE);
        setListAdapter(departureAdapter);
    }

    private void startRefresh(StationMonitor monitor, boolean isInitialUpdate) {
        int refreshInterval;
        try {
            // Any failure falls back to 30 s: a null value throws NullPointerException on
            // unboxing, and a value of another type fails the cast.
            refreshInterval = (Integer) AppPreferences.getInstance().getValue("StationMonitorRefreshTime");
        } catch (Exception e) {
            refreshInterval = STARTDELAY; //use default
        }

        this.retryCount = 10;

        // When the "hst" schema loads, its defaults are applied to the map from the monitor's
        // adjustments; a ResourceException skips that step.
        HashMap<String, Object> adjVals = monitor.getAdjustments().getValues();
        AdjustmentSchema schema = null;

        try {
            schema = SchemaRegistry.getInstance().getSchema("hst");
        } catch (final ResourceException ge) {
            // ignore
        }

        if (schema != null && adjVals != null) {
            AdjustmentUtils.applyDefaults(schema, adjVals);
        }
        StationMonitorRequest request = new StationMonitorRequest(monitor);

        // A TimerTask can be scheduled only once, so each start builds a new task; isInitialUpdate
        // is true only in live-time mode.
        this.refreshTask = new MonitorUpdateTask(this, request, isInitialUpdate);
        // First run after 100 ms, then repeats with a fixed delay of refreshInterval ms.
        this.refreshTimer.schedule(refreshTask, SERVER_REQUEST_DELAY, refreshInterval);
        this.refreshControl.setRefreshing(true);
    }

    final void stopRefresh() {
        // Does nothing without a running task, so repeated calls have no effect; purge then drops
        // the cancelled task from the Timer queue.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            refreshControl.setRefreshing(false);
            refreshTimer.purge();
        }
    }

    private void storeStationFilter() {
        StationMonitor monitor = getMonitor();
        StationFilter filter = this.stationInput.getFilter();
        monitor.setFilter(filter);
    }

    private void refreshMonitorState() {
        StationMonitor monitor = getMonitor();

        MapLocation station = monitor.getStation();

        // An invalid station clears the input.
        if (station.isValid()) {
            stationInput.setLocation(station);
        } else {
            stationInput.clear();
        }

        RequestTime t = monitor.getTime();
        // A monitor without a time reports 0 to the controller.
        long departureTime = t == null ? 0L : t.getMillis();

        refreshControl.setTime(fixedTime, departureTime);

        AdjustmentValues adjustmentValues = monitor.getAdjustments();
        AdjustmentSchema adjustmentSchema = SchemaRegistry.getInstance().findSchema("hst");

        refreshControl.setAdjustment(adjustmentValues, adjustmentSchema);
    }

    private void showStation(final MapLocation station) {
        if (station != null) {
            stationInput.setLocation(station);
        } else {
            stationInput.clear();
        }
    }

    public final void onStationSelected(GeoPoint station) {
        showStation((MapLocation) station);
        reloadMonitor();
    }

    protected final void reloadMonitor() {
        // Order matters: the input's filter is copied into the monitor, the old poll stops, and a
        // new one starts only for a valid monitor.
        storeStationFilter();
        stopRefresh();
        StationMonitor monitor = getMonitor();
        if (monitor.isValid()) {
            pendingStation = monitor.getStation();
            startRefresh(monitor, !fixedTime);
            hideKeyboard();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is a row index into stationPoints, the candidates listed by the dialog from
        // onRefreshResult.
        Object optPoint = stationPointAdapter.getItem(which);
        if (optPoint instanceof MapLocation) {
            selectStation((MapLocation) optPoint);
        }
    }

    @Override
    public final void onClick(Point station) {
        MapLocation point = station.getLocation();
        // History entries without a location are ignored.
        if (point == null) {
            return;
        }
        selectStation(point);
    }

    final void onRefreshResult() {
        StationMonitor monitor = getMonitor();
        List<MapLocation> points = monitor.getCandidates();
        // Candidates mean the station was ambiguous: the poll stops and a choice dialog opens,
        // whose onClick selects one and starts a new poll.
        if (points != null && points.size() > 0) {
            stationPoints.clear();
            stationPoints.addAll(points);
            stationPointAdapter.notifyDataSetChanged();
            stopRefresh();
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Request_response_verified_station)
                    .setAdapter(stationPointAdapter, this)
                    .create()
                    .show();
        } else {
            List<Departure> newDepartures = monitor.getDepartures();
            // A result without departures leaves the list and view state unchanged.
            if (newDepartures != null) {
                MapLocation station = monitor.getStation();
                showStation(station);

                // Only named stations go into the history, not the current location.
                if (!(station instanceof CurrentLocation)) {
                    HistoryStore.getInstance().add(new Point(station), true);
                }
                for (Departure departure : newDepartures) {
                    // Each departure is stamped with the station before the list contents are
                    // replaced.
                    departure.setStation(station);
                }

                departures.clear();
                departures.addAll(newDepartures);

                setViewState(StationMonitorFragment.VIEWSTATE_HAS_RESULTS);
            }
        }
        // Counted for both branches, so after ten results, e.g. ten polls of a valid station,
        // polling stops until the next reload.
        --retryCount;
        if (retryCount <= 0) {
            stopRefresh();
        }
    }

    final void onRefreshFailed() {
        // A failure ends the poll at once.
        retryCount = 0;
        stopRefresh();
    }


    final void openTimeDialog() {
        hideKeyboard();
        long departureTime = getMonitor().getTime().getMillis();
        final TimeDialogFragment at = new TimeDialogFragment(fixedTime, departureTime, 0);
        at.setTargetFragment(this, RESULTCODE_ASK_FOR_TIME_TYPE);
        addDefaultChildFragment(at);
    }

    final void openAdjustmentsDialog() {
        Bundle args = new Bundle();
        // The edited values come back in onActivityResult under RESULTCODE_ADJUSTMENTS.
        args.putParcelable(AdjustmentsFragment.KEY_ADJUSTMENTS, getMonitor().getAdjustments());
        args.putString("adj_kind", "hst");
        AdjustmentsFragment adjustmentsFragment = new AdjustmentsFragment();
        adjustmentsFragment.setArguments(args);
        addChildFragmentWithCode(adjustmentsFragment, RESULTCODE_ADJUSTMENTS);
    }

    @Override
    public final boolean onLongClick(final Point point) {
        final HistoryEntryFragment hf = new HistoryEntryFragment(point);
        hf.setTargetFragment(this, RESULTCODE_HST_FILTER);
        addDefaultChildFragment(hf);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case RESULTCODE_ASK_FOR_TIME_TYPE:
                if (Activity.RESULT_OK == resultCode) {
                    this.fixedTime = data.getBooleanExtra(TimeDialogFragment.EXTRA_FIXED, false);
                    // Auto refresh ticks only in live-time mode.
                    autoRefreshToggle.setActive(!fixedTime);
                    // In live mode, or with a fixed time of 0, the request time becomes now; e.g.
                    // fixedTime false gives 0, which is then replaced by currentTimeMillis.
                    long departureTime = fixedTime ? data.getLongExtra(TimeDialogFragment.EXTRA_TIME, 0) : 0;
                    if (departureTime == 0) {
                        departureTime = AppInfo.getInstance().currentTimeMillis();
                    }
                    getMonitor().setTime(new RequestTime(departureTime));
                    refreshControl.setTime(fixedTime, departureTime);
                    // A monitor without a valid station only stores the new time.
                    if (getMonitor().isValid()) {
                        reloadMonitor();
                    }
                }
                break;
            case RESULTCODE_ADJUSTMENTS:
                if (resultCode == Activity.RESULT_OK) {
                    AdjustmentValues newAdjustments = (AdjustmentValues) data.getExtras().getParcelable(AdjustmentsFragment.KEY_ADJUSTMENTS);
                    if (newAdjustments != null) {
                        // New adjustments are saved as defaults for the next onCreate before
                        // reloading.
                        getMonitor().setAdjustments(newAdjustments);
                        saveSettings();
                        if (getMonitor().isValid()) {
                            reloadMonitor();
                        }
                    }
                }
                break;
            case RESULTCODE_HST_FILTER:
                if (resultCode == 2) {
                    setViewState(viewState);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private StationMonitor getMonitor() {
        // Created on demand; other classes read the field directly and skip this check.
        if (monitor == null) {
            monitor = new StationMonitor();
        }
        return monitor;
    }

    @Override
    public final void onTimeTick(final long time) {
        setDepartureTime(time);
    }

    private void setDepartureTime(long departureTime) {
        // Clock ticks never overwrite a fixed time, and ticks arriving while monitor is null are
        // ignored.
        if (monitor != null && this.fixedTime == false) {
            monitor.setTime(new RequestTime(departureTime));
            refreshControl.setTime(this.fixedTime, departureTime);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        refreshControl.createOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (refreshControl.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void resetMonitor() {
        stopRefresh();
        // The fresh monitor's adjustments are what saveSettings then stores as defaults.
        monitor = new StationMonitor();
        pendingStation = null;
        fixedTime = false;
        setViewState(VIEWSTATE_AUTOCOMPLETE);
        refreshMonitorState();
        saveSettings();
    }

    private void saveSettings() {
        final SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
        AdjustmentValues.save(editor, "departure_monitor.stationmonitor_default_adjustments", monitor.getAdjustments());
        // commit writes the preferences synchronously before returning.
        editor.commit();
    }


    @Override
    public final boolean handleBack(final int requestCode) {
        // Returning false lets back reach the default handling; from results it returns to
        // suggestions and consumes the press.
        switch (viewState) {
            case VIEWSTATE_EMPTY:
            case VIEWSTATE_AUTOCOMPLETE:
                return false;
            case VIEWSTATE_HAS_RESULTS:
                setViewState(VIEWSTATE_AUTOCOMPLETE);
                pendingStation = null;
                // With an empty input the monitor's station is cleared too.
                if (!stationInput.hasInput()) {
                    getMonitor().setStation(null);
                    showStation(null);
                    stationInput.clear();
                }
                return true;
            default:
                throw new IllegalStateException("state == " + viewState);
        }
    }

    private void selectStation(final MapLocation point) {
        // The station is stored in pendingStation, the monitor and the input before reloadMonitor
        // reads the monitor.
        pendingStation = point;
        getMonitor().setStation(point);
        stationInput.setLocation(point);
        reloadMonitor();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // permissions and grantResults are parallel arrays; only a granted fine-location
            // permission starts a location request.
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        stationInput.requestLocation();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
