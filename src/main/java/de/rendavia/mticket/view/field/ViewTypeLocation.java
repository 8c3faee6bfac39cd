/*
 * A form field whose value is one or more places, chosen in a LocationFragment picker, an external
 * picker, or automatically from the device position. onResume calls startLocating, which checks
 * preferences, config and permission and then calls requestLocation. requestLocation uses a cached
 * fix and asks for one live update. Each fix reaches handleLocation, which sends a
 * GeoLocationRequest whose LocationResponseCallback fills the candidates and may select the
 * nearest place. The status (0 idle, 1 locating) drives the progress bar. stopLocating, run on
 * pause and by a 30-second timeout, removes location updates and cancels the running request. The
 * selection is written to JSON as a list for "via" and as its first place otherwise.
 */
package de.rendavia.mticket.view.field;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.FragmentNavigator;
import de.rendavia.mticket.MobileShopLocation;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.TickeosLibraryBaseProduct;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LocationUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.UriUtils;
import de.rendavia.mticket.fragment.debug.invocation.InvocationInfo;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.log.invocation.EventRecorder;
import de.rendavia.mticket.log.event.EventResultEntry;
import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.model.product.Attribute;
import de.rendavia.mticket.request.ApiRequest;
import de.rendavia.mticket.request.geo.GeoLocationRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.view.LayoutFieldView;
import de.rendavia.mticket.view.holder.BaseFieldHolder;
import de.rendavia.mticket.view.holder.TextInputHolder;
import de.rendavia.mticket.view.validator.RequiredValidator;

import app.timetable.HttpTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewTypeLocation extends BaseFieldView implements LocationListener {
    private static final String TAG = "ViewTypeLocation";

    @Nullable
    List<Place> locations;

    @Nullable
    List<Place> autocompleteLocations = null;

    /**
     * Set once this field has asked for the location permission. It survives state saving and
     * makes onResume locate silently, so the user is not prompted twice.
     */
    private boolean permissionRequested = false;

    // 0: idle, 1: locating
    private int status = 0;

    /**
     * The most recent device fix, handed to the picker via setMyLocation.
     */
    private Location lastLocation = null;

    private View progressBar;

    /**
     * Kept as one instance so removeCallbacks in requestLocation can cancel a timeout posted
     * earlier.
     */
    private Runnable stopRunnable = new StopLocatingRunnable(this);

    /**
     * The running geo request task. It is cancelled before a new one starts and in stopLocating,
     * so at most one runs at a time.
     */
    private AsyncTask<?, ?, ?> currentTask;

    public ViewTypeLocation(@NonNull final LayoutFieldView layoutFieldView) {
        super(layoutFieldView);

        // The generic required message is swapped for a location-specific one when a required
        // validator exists.
        final int index = getValidators().indexOfType(RequiredValidator.class);
        if (index >= 0) {
            getValidators().get(index).setErrorMessage(getContext().getString(R.string.validator_location));
        }

        // Count bounds are checked by their own validator, which reads "min" and "max" from this
        // field's attribute.
        getValidators().add(new LocationCountValidator(this, this));
    }

    @Override
    @NonNull
    protected final BaseFieldHolder createView(@NonNull final LayoutInflater inflater, @NonNull final Attribute attribute) {
        final ViewGroup container = (ViewGroup) inflater.inflate(R.layout.tickeos_layoutfield_default, getLayoutField(), false);
        final TextInputHolder textInputHolder = new TextInputHolder(container);
        textInputHolder.setLabelText(attribute.getLabel());

        progressBar = textInputHolder.getContainer().findViewById(R.id.tickeos_progressbar);
        // Status may have been set before the view existed, so it is reapplied to the new progress
        // bar.
        setStatus(status);

        return textInputHolder;
    }

    @Override
    public final void restoreState(@NonNull final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // The key is scoped by class so it cannot collide with keys the base class stores.
        permissionRequested = savedInstanceState.getBoolean(getStateKey(ViewTypeLocation.class, "REQ_PERMISSION"));
    }

    @Override
    public final void saveState(@NonNull final Bundle outState) {
        super.saveState(outState);

        outState.putBoolean(getStateKey(ViewTypeLocation.class, "REQ_PERMISSION"), permissionRequested);
    }

    @Override
    protected final void onViewClick(BaseFieldHolder baseFieldHolder) {
        BackendManager.getInstance();
        final String selectedLocationName;
        if (locations != null && locations.size() > 0) {
            // The last selected place's name is passed as the picker's preselected name.
            selectedLocationName = locations.get(locations.size() - 1).getName();
        } else {
            selectedLocationName = null;
        }

        // The picker gets a copy, so its edits change the field only through onActivityResult.
        final ArrayList<Place> locationsCopy = locations != null ? new ArrayList<>(locations) : null;

        // Without an autocomplete_url the picker gets an empty URL.
        final LocationFragment locationFragment = new LocationFragment(
                hasConfigKey("autocomplete_url") ? UriUtils.resolveUrl(getAttribute().getContent().get("autocomplete_url").getAsString())
                        : "",
                selectedLocationName,
                locationsCopy,
                getAttribute().getLabel());

        // Only the "via" field is capped by "max" inside the picker; other fields rely on
        // LocationCountValidator alone.
        if ("via".equals(getAttribute().getName())) {
            final JsonElement maxVal = getAttribute().getContent().get("max");

            if (maxVal instanceof JsonPrimitive) {
                locationFragment.setMaxSelection(maxVal.getAsInt());
            }
        }

        // If locating is in progress, the picker starts in its loading state;
        // LocationResponseCallback clears it when candidates arrive.
        locationFragment.setLoading(status == 1);
        locationFragment.setMyLocation(lastLocation);

        // Request code 10 is the one handled by the first branch of onActivityResult.
        locationFragment.setTargetFragment(getLayoutField().getBlock().getFragment(), 10);

        if (autocompleteLocations != null) {
            locationFragment.setCandidates(new ArrayList<>(autocompleteLocations));
        }

        // The tag is built the same way as in findFragment, so setLastLocation and the response
        // callback can find this picker later.
        showFragment(locationFragment, fragmentTag("LOCATION"));
    }

    @Nullable
    final <T extends Fragment> T findFragment(@NonNull final String name) {
        final TickeosBaseFragment baseFragment = getLayoutField().getBlock().getFragment();
        if (baseFragment == null) {
            return null;
        }

        final FragmentNavigator fragmentNavigator = baseFragment.getEosFragmentManager();
        if (fragmentNavigator == null) {
            return null;
        }

        // The cast is unchecked, so the caller must expect the type shown under this tag, or its
        // assignment fails with a ClassCastException.
        return (T) fragmentNavigator.findFragment(fragmentTag(name));
    }

    /** The tag of a fragment shown for this field: "field:<formId>/<group>/<attribute name>/<name>". */
    private String fragmentTag(String name) {
        return "field:" + getFormId() + "/" + getAttribute().getGroup() + "/" + getAttribute().getName() + "/" + name;
    }

    @Override
    public final void putJsonValue(@NonNull final JsonObject root,
                                 final boolean ignoreEmpty,
                                 final boolean keepEmptyValues) {
        /* Check if location was selected. */
        if (locations != null && locations.size() > 0) {
            // A "via" field writes the whole list as a JSON array, and any other field writes its
            // first place as an object. With no selection, nothing is added to root.
            if (getFieldName().equals("via")) {
                /* Output list of locations */
                putJsonValue(root, GsonProvider.getGson().toJsonTree(locations));
            } else {
                /* Output single location */
                putJsonValue(root, GsonProvider.getGson().toJsonTree(locations.get(0)));
            }
        }
    }

    @Override
    public final void setValue(@Nullable final String value) {
        // A null or "{}" value leaves the selection and display text as they were; only the status
        // is reapplied.
        if (value != null && !value.equals("{}")) {
            try {
                // A parse failure clears the selection, so the display text becomes null as well.
                locations = parseLocations(new JsonParser().parse(value));
            } catch (JsonParseException e) {
                LogCat.stackTrace(TAG, e);
                locations = null;
            }

            super.setValue(formatLocations(locations));
        }
        setStatus(status);
    }

    @Override
    public final void applyJsonValue(@NonNull final JsonElement value) {
        // Unlike setValue, this updates only the display text and the list, without calling
        // super.setValue.
        final List<Place> tmp = parseLocations(value);
        setDisplayText(formatLocations(tmp));
        locations = tmp;
    }

    private static String formatLocations(@Nullable List<Place> places) {
        // Null rather than an empty string is returned when there are no places.
        if (places == null || places.size() <= 0) {
            return null;
        }

        // Names are joined one per line, so places "A" and "B" give "A\nB".
        int i = 0;
        final StringBuilder sb = new StringBuilder();
        for (final Place location : places) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(location.getName());
            ++i;
        }

        return sb.toString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // After a permission request, permissionRequested makes this call silent, so no further
        // prompt or dialog appears on return.
        startLocating(permissionRequested);
    }

    final void startLocating(final boolean silent) {
        // Locating runs only when all three hold: the stored preference (true if never set),
        // backend geolocation is enabled, and a geo_url is configured. Otherwise any running
        // locating is stopped.
        if (MobileShopPrefs.getBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true)
                && BackendManager.getInstance().isGeolocationEnabled() && hasConfigKey("geo_url")) {
            // Nothing starts while already locating or once candidates exist, so each field
            // fetches candidates only until one response succeeds.
            if (status == 0 && autocompleteLocations == null) {
                if (hasLocationPermission(silent)) {
                    // ask the user before the first automatic locating
                    boolean askUser = Build.VERSION.SDK_INT >= 23
                            && !MobileShopPrefs.contains(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION);
                    // On a silent pass, the consent question is skipped and consent is stored as
                    // true instead.
                    if (askUser && silent) {
                        MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION,
                                Boolean.TRUE);
                        askUser = false;
                    }
                    if (askUser) {
                        // This is the consent dialog: its positive button calls
                        // startLocating(true), which then finds the preference stored and requests
                        // a location.
                        showPermissionDialog(true);
                    } else {
                        requestLocation();
                    }
                } else {
                    // Without permission, locating is stopped; hasLocationPermission may already
                    // have started a request or shown a dialog.
                    stopLocating();
                }
            }
        } else {
            stopLocating();
        }
    }

    private boolean hasLocationPermission(boolean silent) {
        // Only fine location counts here, although requestLocation also accepts coarse location.
        final int permCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            if (!silent) {
                // Recorded before asking, so the resumed field does not ask again.
                permissionRequested = true;
                // When a rationale is due, a dialog without retry (with a settings button) is
                // shown; otherwise the host requests the permission directly.
                if (getFieldCallback().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showPermissionDialog(false);
                } else {
                    getFieldCallback().notifyFieldPermissionRequired(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            return false;
        }

        return true;
    }

    private void showPermissionDialog(boolean retry) {
        final PermissionDialogListener listener = new PermissionDialogListener(this, retry);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tickeos_title_permission_required_findlocationstation)
                .setMessage(R.string.tickeos_msg_permission_required_findlocationstation)
                .setNegativeButton(R.string.dialog_cancel, listener)
                .setPositiveButton(R.string.dialog_set, listener);

        // The settings button appears only in the missing-permission dialog.
        if (!retry) {
            dialogBuilder.setNeutralButton(R.string.dialog_settings, listener);
        }

        dialogBuilder.show();
    }

    @Override
    public final void onPause() {
        // Stopping before super ensures no location listener or request outlives the paused field.
        stopLocating();
        super.onPause();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, @NonNull final Intent data) {
        // Code 10 is the result of the LocationFragment picker, and a result code of 1 is also
        // accepted as a selection.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK || resultCode == 1) {
                // The returned list replaces the selection; if the extra is absent, the list
                // becomes null.
                setLocations(data.getParcelableArrayListExtra(LocationFragment.LOCATION_KEY));
            }

            return;
        } else if (requestCode == 11) {
            // the location picker invocation is recorded, also when it fails
            MobileShopLocation loc = null;
            Throwable error = null;
            try {
                if (resultCode == Activity.RESULT_OK) {
                    loc = (MobileShopLocation) data.getParcelableExtra("de.rendavia.mticket.TickeosLibrary.LOCATION");
                    if (loc != null) {
                        final List<Place> places =
                                Collections.singletonList(TickeosLibraryBaseProduct.convertMobileShopLocationToBaseLocation(loc));
                        setLocations(places);
                    } else {
                        setLocations(null);
                    }
                }
            } catch (Throwable t) {
                error = t;
                // Failures are rethrown after being captured, so the finally block records them
                // before the exception leaves.
                throw t;
            } finally {
                // Success is judged by the result code alone, and loc is recorded even when it is
                // null.
                final boolean success = resultCode == Activity.RESULT_OK;
                final EventRecorder eventRecorder = TickeosLibraryManager.getCacheManager();
                if (null != eventRecorder) {
                    final JsonObject inParams = new JsonObject();
                    inParams.add("productData", InvocationInfo.getGson().toJsonTree(loc));
                    final EventResultEntry eventResultEntry =
                            new EventResultEntry(4,
                                    "locationPicker",
                                    inParams,
                                    new JsonPrimitive(success),
                                    error);
                    eventRecorder.insert(eventResultEntry);
                    // Each recording is flushed at once.
                    eventRecorder.flush();
                }
            }

            return;
        }

        // Other request codes, such as 0 from the settings screen, go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    final boolean hasConfigKey(@NonNull final String key) {
        return getAttribute().getContent().has(key);
    }

    private String getGeoUrl() {
        // An empty string is returned without a geo_url; handleLocation checks the key before
        // calling this.
        return hasConfigKey("geo_url") ? UriUtils.resolveUrl(getAttribute().getContent().get("geo_url").getAsString()) : "";
    }

    public final void setLocations(List<Place> locations) {
        // Reapplying the status re-evaluates the progress bar against the read-only state.
        this.locations = locations;
        setDisplayText(formatLocations(this.locations));
        setStatus(status);
    }

    private void setLastLocation(final Location location) {
        lastLocation = location;

        // An open picker is kept in sync with the newest fix.
        final LocationFragment locationFragment = findFragment("LOCATION");
        if (locationFragment != null) {
            locationFragment.setMyLocation(lastLocation);
        }
    }

    public final void setStatus(int status) {
        this.status = status;
        if (progressBar != null) {
            // The progress bar is visible only while locating and only if the field is editable.
            progressBar.setVisibility(this.status == 1 && !isReadOnly() ? View.VISIBLE : View.GONE);
        }
    }

    final void stopLocating() {
        final PackageManager packageManager = getContext().getPackageManager();
        final String packageName = getContext().getPackageName();

        // Updates are removed only when some location permission is held.
        final boolean permGps = packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName)
                == PackageManager.PERMISSION_GRANTED;
        final boolean permCoarse = packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName)
                == PackageManager.PERMISSION_GRANTED;

        if (permGps || permCoarse) {
            final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        }

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        // Idle afterwards in every case, which hides the progress bar.
        setStatus(0);
    }

    private void requestLocation() {
        // This clears any earlier listener and request before new ones start.
        stopLocating();

        final PackageManager packageManager = getContext().getPackageManager();
        final String packageName = getContext().getPackageName();

        final boolean permGps = packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName)
                == PackageManager.PERMISSION_GRANTED;
        final boolean permCoarse = packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName)
                == PackageManager.PERMISSION_GRANTED;

        boolean locationManagerHasProviders = false;
        final LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        Location lastLocation = null;
        // Cached fixes are tried in the order GPS, network, passive. Network needs either
        // permission; GPS and passive need fine location.
        if (permGps) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (lastLocation == null && (permGps || permCoarse)) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastLocation == null && permGps) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        final Criteria criteria = createCriteria();
        // Only enabled providers that match the coarse criteria are considered.
        final List<String> providers = locationManager.getProviders(criteria, true);

        if (LocationUtils.hasUsableProvider(locationManager, providers)) {
            try {
                // A null looper makes the update arrive on the calling thread's looper.
                locationManager.requestSingleUpdate(criteria, this, null);
                // The status becomes locating only if the live request was accepted.
                setStatus(1);
                locationManagerHasProviders = true;
            } catch (IllegalArgumentException e) {
                LogCat.stackTrace(TAG, "requestLocation", e);
            }
        }

        if (lastLocation != null) {
            // A cached fix fetches candidates at once but selects the nearest place only when no
            // live update is pending. For example, with GPS usable, the cached fix fills the
            // candidates, and the later live fix in onLocationChanged does the selecting.
            handleLocation(lastLocation, !locationManagerHasProviders);
        }

        // Any earlier timeout is removed, so exactly one 30-second stop stays pending.
        getLayoutField().removeCallbacks(stopRunnable);
        getLayoutField().postDelayed(stopRunnable, 30 * 1000 /* ms */);
    }

    public static Criteria createCriteria() {
        final Criteria criteria = new Criteria();
        // Coarse horizontal accuracy lets network-based providers match.
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_COARSE);

        return criteria;
    }

    @Override
    public void onLocationChanged(final Location location) {
        setLastLocation(location);
        // Live fixes are always allowed to select the nearest place.
        handleLocation(location, true);
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onProviderDisabled(final String provider) {
    }

    private void handleLocation(final Location location,
                                final boolean updateSelection) {

        setLastLocation(location);
        // The status stays locating while the geo request runs; LocationResponseCallback returns
        // it to idle when it auto-selects.
        setStatus(1);

        // Without a geo_url there is nothing to query, so the field goes idle again.
        if (!hasConfigKey("geo_url")) {
            LogCat.e(TAG, "handleMyLocationUpdate: geo_url == null");
            setStatus(0);
            return;
        }

        final GeoLocationRequest request;
        try {
            request = GeoLocationRequest.create(getContext(), getGeoUrl(), location);
        } catch (Exception e) {
            LogCat.stackTrace(TAG, "handleMyLocationUpdate", e);
            setStatus(0);
            return;
        }

        final LocationResponseCallback callback = new LocationResponseCallback(this, updateSelection, location);
        // An older request is cancelled, so only the newest location's response is pending.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        final HttpTask task = new HttpTask<>(callback);
        currentTask = task;
        //noinspection unchecked
        task.execute(new ApiRequest[]{request});
    }

    @Override
    public final boolean isEmpty(boolean checkRecursive) {
        // The field also counts as empty when no place is selected, whatever the base class
        // reports.
        return super.isEmpty(checkRecursive) || locations == null || locations.size() <= 0;
    }

    @Nullable
    private static List<Place> parseLocations(@NonNull final JsonElement root) {
        try {
            // The element is first read as a single place; a JSON null gives no selection.
            final Place location = GsonProvider.getGson().fromJson(root, Place.class);
            if (location == null) {
                return null;
            }
            return Collections.singletonList(location);
        } catch (JsonParseException e) {
            try {
                // When reading a single object fails, for example for an array, the element is
                // read as a list of places.
                return GsonProvider.getGson().fromJson(root, Place.LIST_TYPE);
            } catch (JsonParseException e1) {
                LogCat.stackTrace(TAG, e1);
                return null;
            }
        }
    }

}
