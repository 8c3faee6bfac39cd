/*
 * Lets the user search for and pick one or more places, typing into a text field above a list of
 * results. Each edit goes through afterTextChanged to updateSearch, which cancels any running
 * request, derives searchState and mode from the text length, schedules delayedSearch and
 * re-filters the list. With mode 0 the list shows local history plus candidates, filtered by name.
 * Three or more characters post a backend request 500 ms later, and a successful reply switches
 * mode to 2 and shows remote results. A click adds to selectedLocations and sends it back through
 * deliverSelection, and location updates run only between onResume and onPause.
 */
package de.rendavia.mticket.fragment.location;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.timetable.ErrorResult;
import app.timetable.HttpTask;
import app.timetable.RequestListener;

import de.rendavia.mticket.ErrorDialog;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.location.LocationRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.storage.location.LocationDao;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.view.NavigationController;
import de.rendavia.mticket.view.field.ViewTypeLocation;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationFragment extends TickeosBaseFragment implements LocationListener, TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Argument and saved-state keys carry the class name as a prefix so they stay apart from other
     * entries in the same bundles.
     */
    private static final String URL_KEY = LocationFragment.class.getName() + ".URL";

    private static final String VALUE_KEY = LocationFragment.class.getName() + ".VALUE";

    private static final String SELECTION_ARG_KEY = LocationFragment.class.getName() + ".SELECTION";

    private static final String TITLE_KEY = LocationFragment.class.getName() + ".TITLE";

    /**
     * Public because the result intent built in deliverSelection stores the selected list as an
     * extra under this key.
     */
    public static final String LOCATION_KEY = LocationFragment.class.getName() + ".LOCATION";

    private static final String LOCAL_CANDIDATES_KEY = LocationFragment.class.getName() + ".LOCAL_CANDIDATES";

    private static final String MY_LOCATION_KEY = LocationFragment.class.getName() + ".MYLOCATION";

    private static final String TEXT_CHANGED_KEY = LocationFragment.class.getName() + ".TEXT_CHANGED";

    private static final String MODE_KEY = LocationFragment.class.getName() + ".MODE";

    private static final String MAX_SELECTION_KEY = LocationFragment.class.getName() + ".MAX_SELECTION";

    private static final String SELECTED_KEY = LocationFragment.class.getName() + ".SELECTION";

    EditText searchField;

    ListView candidateList;

    private Toast toast;

    LocationAdapter adapter;

    String url;

    List<Place> localLocations;

    private boolean loading;

    private CharSequence title;

    HttpTask<List<Place>> loadTask;

    List<Place> remoteLocations;

    /**
     * Which refresh path refreshResults takes: 0 filters history and candidates, 2 shows the
     * backend results, and 1 takes neither, so the list stays as it was. It is set to 2 only by a
     * successful backend reply and reset to 0 only by empty text.
     */
    int mode = 0;

    /**
     * 2 = text has at least three characters and a backend search may be posted, 1 = one or two
     * characters, 0 = empty text. Only state 2 lets scheduleSearch post delayedSearch.
     */
    int searchState = 0;

    /**
     * The single list object handed to the adapter in onCreateView; filterResults and
     * showRemoteResults clear and refill it in place, then notify the adapter.
     */
    private final ArrayList<Place> filteredResults = new ArrayList<>();

    /**
     * Extra local matches supplied through setCandidates and kept across recreation in the saved
     * state; filtered after the history entries.
     */
    private ArrayList<Place> candidates = new ArrayList<>();

    /**
     * Runs 500 ms after scheduleSearch posts it. It re-checks searchState because only text of
     * three or more characters may go to the backend.
     */
    private Runnable delayedSearch = new Runnable() {
        @Override
        public final void run() {
            if (searchState != 2) {
                LogCat.e("LocationFragment", "update: invalid mode: " + searchState);
                return;
            }
            CharSequence sequence = getSearchText();
            if (sequence == null) {
                return;
            }
            // The query is URL-encoded as UTF-8 and appended with format=json. For example, "haupt
            // bahn" becomes "?format=json&q=haupt+bahn".
            final String query = sequence.toString();
            final LocationRequest request;
            try {
                FragmentActivity activity = getActivity();
                URL requestUrl = new URL(url + "?format=json" + "&q=" + URLEncoder.encode(query, "UTF-8"));
                request = new LocationRequest(activity, requestUrl);
            } catch (Exception e) {
                // A malformed URL or encoding failure is only printed, and no request starts, so
                // the progress bar is never shown for it.
                e.printStackTrace();
                return;
            }

            mProgressbarHorizontal.setVisibility(View.VISIBLE);
            loadTask = new HttpTask<>(new RequestListener<List<Place>>() {
                @Override
                public final void onResult(final ErrorResult<List<Place>> result) {


                    final HttpResponseStatus status = result.getResponse().getStatus();
                    final int statusCode = status.getStatusCode();
                    if (statusCode == 200) {
                        mode = 2;
                        remoteLocations = result.getData();
                        showRemoteResults();
                        // Scrolls so that the first row after the adapter's suggestion section
                        // sits at the top, showing the fresh remote rows.
                        candidateList.smoothScrollToPositionFromTop(adapter.getSuggestionSectionSize(), 0);
                    } else {
                        ErrorDialog.buildErrorDialog(mActivity, status).show();
                        TrackerRegistry.getInstance().trackErrorEvent("global", ErrorDialog.getErrorMessage(getActivity(), status, null).toString());
                    }
                    // Cleared on both success and error, so setLoading and cancelRequest no longer
                    // see a request in flight.
                    loadTask = null;
                    mProgressbarHorizontal.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAuthRequired() {
                    LogCat.e("LocationFragment", "requestUpdate: onAuthRequired");
                }
            });
            loadTask.execute(request);
        }
    };

    /**
     * Marker if the contained text was changed by the user.
     */
    private boolean textChanged = false;

    /**
     * The current user location.
     */
    private Location myLocation = null;

    /**
     * The maximum number of locations the user is allowed to select.
     */
    private int maxSelection = 1;

    /**
     * The number of local history entries at the top of the current result list.
     */
    private int localCount = 0;

    /**
     * The locations the user currently has selected.
     */
    final ArrayList<Place> selectedLocations = new ArrayList<>();

    /**
     * Empty constructor used when the framework recreates the fragment; state then comes from the
     * arguments bundle and the saved instance state.
     */
    public LocationFragment() {
    }

    /**
     * @param selection The current selection of locations. If null, the user selection will start empty.
     * @param url       The URL to request further search results from.
     */
    public LocationFragment(String url, String fieldValue, ArrayList<Place> selection, CharSequence title) {
        // The values go into the arguments bundle rather than fields, so they survive recreation
        // through the empty constructor and onCreate can read them back.
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putString(VALUE_KEY, fieldValue);
        args.putParcelableArrayList(SELECTION_ARG_KEY, selection);
        args.putCharSequence(TITLE_KEY, title);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getArguments().getString(URL_KEY);
        // History is read newest first ("time DESC"), so recent places appear at the top of the
        // filtered list.
        localLocations = new LocationDao(mActivity, DatabaseProvider.getInstance(mActivity)).queryAll(null, true, "time DESC");
        title = getArguments().getCharSequence(TITLE_KEY);
        if (TextUtils.isEmpty(title)) {
            title = getText(R.string.headline_location);
        }
        // Saved state takes precedence: on recreation the selection, mode, location and
        // maxSelection come from the bundle, and the selection passed in the arguments is ignored.
        if (savedInstanceState != null) {
            candidates = savedInstanceState.getParcelableArrayList(LOCAL_CANDIDATES_KEY);
            myLocation = savedInstanceState.getParcelable(MY_LOCATION_KEY);
            textChanged = savedInstanceState.getBoolean(TEXT_CHANGED_KEY);
            mode = savedInstanceState.getInt(MODE_KEY);
            maxSelection = savedInstanceState.getInt(MAX_SELECTION_KEY);
            final ArrayList<Place> selection = savedInstanceState.getParcelableArrayList(SELECTED_KEY);

            selectedLocations.clear();
            selectedLocations.addAll(selection);
        } else {
            final ArrayList<Place> selection = getArguments().getParcelableArrayList(SELECTION_ARG_KEY);

            // A null selection argument leaves selectedLocations empty.
            if (selection != null) {
                selectedLocations.clear();
                selectedLocations.addAll(selection);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tickeos_fragment_location, container, false);

        mProgressbarHorizontal = (RelativeLayout) v.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView) v.findViewById(R.id.progressbar_text);

        searchField = (EditText) v.findViewById(R.id.tickeos_edt_narrow);
        candidateList = (ListView) v.findViewById(R.id.tickeos_list_candidates);
        candidateList.setEmptyView(v.findViewById(R.id.tickeos_empty_view));
        // If we're in single selection mode, simply offer an empty selection, otherwise register our shared selection.
        final ArrayList<Place> selection = (maxSelection > 1) ? selectedLocations : new ArrayList<Place>();
        adapter = new LocationAdapter(getActivity(), R.layout.tickeos_row_location, filteredResults, selection);
        adapter.setLocation(myLocation);
        adapter.setListView(candidateList);
        adapter.setSelectionHeader(title);
        candidateList.setAdapter(adapter);
        candidateList.setOnItemClickListener(this);
        candidateList.setOnItemLongClickListener(this);

        // The initial value is set before the text watcher is added, so it does not trigger
        // afterTextChanged. textChanged stays false, getSearchText returns "", and the history is
        // shown unfiltered.
        String fieldValue = getArguments().getString(VALUE_KEY);
        if (fieldValue != null) {
            searchField.setText(fieldValue);
        }
        searchField.addTextChangedListener(this);

        // Builds the first result list and search state from the current text.
        updateSearch();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        KeyboardUtil.showKeyboard((View) searchField);

        // Select the whole search text.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final Editable text = searchField.getText();
                Selection.setSelection(text, 0, text.length());
            }
        });

        // Re-posts a pending backend search if the text already qualified, for example after
        // returning to this screen.
        scheduleSearch();

        final boolean useGeolocation = MobileShopPrefs.getBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true);

        adapter.setSensorsEnabled(useGeolocation);
        adapter.startSensors();

        // Updates are requested only when the backend allows geolocation, either fine or coarse
        // location permission is granted, and the user preference (default true) is on.
        if (BackendManager.getInstance().isGeolocationEnabled()
                && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && useGeolocation) {

            // Register this fragment for location updates.
            final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            final Criteria criteria = ViewTypeLocation.createCriteria();
            try {
                // Asks for an update at most every 10000 ms with no minimum distance; a null
                // looper delivers callbacks on the calling thread's looper.
                locationManager.requestLocationUpdates(10000, 0, criteria, this, null);
            } catch (IllegalArgumentException e) {
                LogCat.stackTrace("LocationFragment", "registerMyLocationListener", e);
            }
        }
    }

    @Override
    public void onPause() {
        adapter.stopSensors();

        // Remove the location updates registered in onResume.
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Called whether or not onResume registered the listener.
        locationManager.removeUpdates(this);

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(LOCAL_CANDIDATES_KEY, candidates);
        outState.putParcelable(MY_LOCATION_KEY, myLocation);
        outState.putBoolean(TEXT_CHANGED_KEY, textChanged);
        outState.putInt(MODE_KEY, mode);
        outState.putInt(MAX_SELECTION_KEY, maxSelection);
        outState.putParcelableArrayList(SELECTED_KEY, selectedLocations);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending delayedSearch so it cannot run after the views are gone.
        searchField.removeCallbacks(delayedSearch);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels a backend request that is still in flight when the fragment is destroyed.
        cancelRequest();

        super.onDestroy();
    }

    @Override
    protected void setupNavigation() {
        final NavigationController nc = getNavigationController();
        nc.hideNavigation();
        nc.setTitle(title);
        // Reapplies the loading state, because setLoading may have been called before the
        // navigation was set up.
        this.updateProgressBar(this.loading, "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // From the first user edit on, getSearchText returns the real field text instead of "".
        textChanged = true;
        updateSearch();
    }

    /**
     * Posting on searchField ties the callback to the view. Removing first ensures at most one
     * search is pending, so fast typing restarts the 500 ms wait.
     */
    private void scheduleSearch() {
        searchField.removeCallbacks(delayedSearch);
        if (searchState == 2) {
            searchField.postDelayed(delayedSearch, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object object = adapter.getItem(position);
        if (object instanceof Place) {
            final Place location = (Place) object;

            // Suggestion rows offer removal from the selection; confirming sends the reduced
            // selection back and keeps this screen open.
            if (adapter.isSuggestionPosition(position)) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.tickeos_location_remove_title)
                        .setMessage(getString(R.string.tickeos_location_remove_msg, location.getName()))
                        .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedLocations.remove(location);
                                adapter.notifyDataSetChanged();
                                deliverSelection(selectedLocations, true);
                            }
                        })
                        .setNeutralButton(R.string.dialog_cancel, null)
                        .show();

                return;
            }

            boolean lastItem = true;

            // If we're in single selection mode, a previous selection must not accumulate.
            if (maxSelection == 1) {
                selectedLocations.clear();
            } else {
                if (selectedLocations.size() >= maxSelection) {
                    // If the maximum number of locations has been reached, abort this function and display a notification.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getContext(), getString(R.string.tickeos_locationcount_max_reached, String.valueOf(maxSelection)), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                if (selectedLocations.contains(location)) {
                    // If the item is already selected, abort.
                    return;
                }

                // Example with maxSelection 3: with one place already selected, 1 + 1 >= 3 is
                // false, so the result goes out as RESULT_FIRST_USER and the screen stays. With
                // two selected, 2 + 1 >= 3 is true, so it returns RESULT_OK and closes.
                lastItem = (selectedLocations.size() + 1 >= maxSelection);
            }


            selectedLocations.add(location);
            deliverSelection(selectedLocations, !lastItem);

            if (lastItem) {
                // Go back to the last fragment, simply by popping the back stack.
                getFragmentManager().popBackStack();
                final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the leading history rows can be deleted. localCount is 0 while remote results are
        // shown, so long clicks there fall through.
        if (position < localCount) {
            final Place itemAtPosition = (Place) parent.getItemAtPosition(position);

            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            builder.setTitle(R.string.dialog_location_delete_title);
            builder.setMessage(getString(R.string.dialog_location_delete_message, itemAtPosition.getName()));
            builder.setNeutralButton(R.string.dialog_cancel, null);
            builder.setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the entry from the database and from the in-memory history, then
                    // re-filters so the row disappears.
                    new LocationDao(getActivity(), DatabaseProvider.getInstance(getActivity())).delete(itemAtPosition);
                    localLocations.remove(itemAtPosition);
                    refreshResults();
                }
            });
            builder.show();

            return true;
        }

        // Returning false leaves the event unconsumed for rows other than history.
        return false;
    }

    @Override
    public void onLocationChanged(Location l) {
        setMyLocation(l);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Delivers the current selection to the previous screen.
     *
     * @param selection             the locations that should be returned
     * @param continueSelectingMore if the user should be able to continue selecting more items within the same screen
     */
    final void deliverSelection(ArrayList<Place> selection, boolean continueSelectingMore) {
        // Prepare intent with extras and deliver it.
        Intent intent = new Intent();
        intent.putExtra(LOCATION_KEY, selection);

        // RESULT_FIRST_USER signals that more picks may follow; RESULT_OK marks the final
        // selection.
        deliverResult(continueSelectingMore ? Activity.RESULT_FIRST_USER : Activity.RESULT_OK, intent);
    }

    /**
     * Sets the {@code List} of local location candidates.
     */
    public final void setCandidates(ArrayList<Place> l) {
        candidates = l;
        // New candidates show up at once only in mode 0; in the other modes they wait for the next
        // refresh in mode 0.
        if (mode == 0) {
            refreshResults();
        }
    }

    /**
     * Sets the current user location.
     */
    public final void setMyLocation(Location location) {
        myLocation = location;
        // The adapter may not exist yet before onCreateView; onCreateView then passes the stored
        // location to it.
        if (adapter != null) {
            adapter.setLocation(location);
        }
    }

    /**
     * Sets the loading state.
     */
    public final void setLoading(boolean isLoading) {
        loading = isLoading;
        if (isAdded()) {
            // The bar stays visible while a backend request is pending, even when the caller sets
            // loading to false.
            if (loadTask != null || isLoading) {
                mProgressbarHorizontal.setVisibility(View.VISIBLE);
            } else {
                mProgressbarHorizontal.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the maximum number of locations the user is allowed to select.
     */
    public final void setMaxSelection(int maxLocationCount) {
        maxSelection = maxLocationCount;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    private void updateSearch() {
        cancelRequest();

        CharSequence text = getSearchText();
        if (text == null) {
            return;
        }

        int length = text.length();
        // Empty text returns to history mode. One or two characters keep local filtering, or step
        // down from remote mode 2 to mode 1. Three or more characters only mark the text as
        // searchable, leaving mode unchanged.
        if (length <= 0) {
            // history only
            this.mode = 0;
            this.searchState = 0;
        } else if (length >= 3) {
            // backend search after a short delay
            this.searchState = 2;
        } else {
            this.searchState = 1;
            if (this.mode == 2) {
                this.mode = 1;
            }
        }
        // The request is scheduled before the refresh, so local matches update immediately while
        // the backend reply arrives later.
        scheduleSearch();
        refreshResults();
    }

    /**
     * Refreshes the results (i.e. re-filters them). This method should be called when the content of the filterable
     * result lists ({@code localLocations}, {@code candidates} and {@code remoteLocations}) have changed.
     */
    final void refreshResults() {
        final CharSequence text = getSearchText();
        if (text == null) {
            return;
        }
        if (this.mode == 0) {
            filterResults(text.toString());
        } else if (this.mode == 2) {
            text.toString();
            showRemoteResults();
        }
    }

    /**
     * Returns null before onCreateView has set the field, and callers then do nothing. Returns ""
     * until the user has edited the text.
     */
    final CharSequence getSearchText() {
        if (this.searchField != null) {
            if (!this.textChanged) {
                return "";
            }
            return this.searchField.getText().toString();
        }
        return null;
    }

    private void filterResults(String searchText) {
        final ArrayList<Place> target = filteredResults;
        target.clear();

        // History is added first, and its count marks where candidates begin; for example, 2
        // history matches and 3 candidate matches give setRange(2, 5).
        filterLocations(target, searchText, localLocations);

        localCount = target.size();

        filterLocations(target, searchText, candidates);

        adapter.setRange(localCount, target.size());

        adapter.notifyDataSetChanged();
    }

    final void showRemoteResults() {

        final ArrayList<Place> target = filteredResults;
        target.clear();

        // Remote rows are not history, so long-click deletion is disabled for all of them.
        localCount = 0;

        if (remoteLocations != null) {
            target.addAll(remoteLocations);
        }

        // Unlike filterResults, no history/candidate boundary is passed here; the start is past
        // any position and the end below zero.
        adapter.setRange(Integer.MAX_VALUE, -1);
        adapter.notifyDataSetChanged();

    }

    private static void filterLocations(final List<Place> target, final String searchText, final List<Place> source) {
        /*
         * Filter candidates.
         */
        if (source != null && source.size() > 0) {
            // Both sides are lowercased with the German locale before comparing.
            final String lowerCaseInputText = searchText.toLowerCase(Locale.GERMAN);

            // A candidate matches if its name contains the whole input or, failing that, each
            // space-separated word. For example, "haupt bahn" matches "Hauptbahnhof" through
            // "haupt" and "bahn". Empty input matches every name.
            final String[] split = lowerCaseInputText.split(" ");
            for (int i = 0, end = source.size(); i < end; i++) {
                final Place candidate = source.get(i);
                final String lowerCaseCandidate = candidate.getName().toLowerCase(Locale.GERMAN);

                boolean accept = true;
                if (!lowerCaseCandidate.contains(lowerCaseInputText)) {
                    for (String s : split) {
                        if (!lowerCaseCandidate.contains(s)) {
                            accept = false;
                            break;
                        }
                    }
                }
                if (accept) {
                    target.add(candidate);
                }
            }
        }
    }

    /**
     * Cancels the in-flight request and hides the progress bar. It also clears loadTask, so a
     * later setLoading(false) can hide the bar.
     */
    private void cancelRequest() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
            mProgressbarHorizontal.setVisibility(View.INVISIBLE);
        }
    }
}
