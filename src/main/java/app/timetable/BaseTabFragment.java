package app.timetable;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabConfigProvider;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * An abstract base class for the app's tab fragments.
 * It allows for returning a result to the target {@code Fragment} via
 * {@link #sendResult(int, android.content.Intent)}.
 */
public abstract class BaseTabFragment extends Fragment implements TitledFragment {

    private static final String TAG = "sj";
    /**
     * Keys carry the class name so they cannot collide with subclass keys in the same Bundle.
     */
    private static final String KEY_FINISHED = BaseTabFragment.class.getName() + ".FINISHED";
    private static final String KEY_AUTOCACHE = BaseTabFragment.class.getName() + ".AUTOCACHE";
    private static final String KEY_INHERITCACHE = BaseTabFragment.class.getName() + ".INHERITCACHE";
    private static final String KEY_TITLE = BaseTabFragment.class.getName() + ".TITLE";

    private DataCache<? super Object> cache = null;

    private boolean finished = false,
            autoCache = false, inheritCache = true;

    private TabManager tabManager = null;

    /**
     * The explicitly set title of this {@link Fragment}, or null if none
     * has been set.
     */
    private CharSequence title = null;

    private FragmentStack callbacks;
    private Intent pendingResult;
    private int pendingResultCode;
    private boolean hasPendingResult = false;

    public BaseTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields are restored before super.onCreate, so subclass code that runs after super sees
        // the restored state.
        if (savedInstanceState != null) {
            finished = savedInstanceState.getBoolean(KEY_FINISHED, false);
            autoCache = savedInstanceState.getBoolean(KEY_AUTOCACHE, false);
            // When the key is absent, inheritCache becomes false, while a new instance starts with
            // true.
            inheritCache = savedInstanceState.getBoolean(KEY_INHERITCACHE, false);
            title = savedInstanceState.getCharSequence(KEY_TITLE);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_FINISHED, finished);
        outState.putBoolean(KEY_AUTOCACHE, autoCache);
        outState.putBoolean(KEY_INHERITCACHE, inheritCache);
        outState.putCharSequence(KEY_TITLE, title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration happens before the host check, so it also happens for a host that then
        // fails the check.
        registerCallbacks();
        // The host must implement TabConfigProvider and return a non-null manager. Otherwise
        // attaching throws.
        if (!(context instanceof TabConfigProvider)) {
            throw new RuntimeException("Activity is not a " + TabConfigProvider.class.getSimpleName());
        }

        tabManager = ((TabConfigProvider) context).getConfig();

        if (tabManager == null) {
            throw new RuntimeException("Tab manager not found.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment finished while paused leaves the back stack on its next resume.
        if (finished) {
            getFragmentManager().popBackStack();
        } else {
            // Each resume pushes the explicitly set title, or the default title if none is set.
            updateTitle(title);

        }
    }

    @Override
    public void onPause() {
        // The pending result is sent once and then cleared, so a later pause does not send it
        // again.
        if (hasPendingResult) {
            sendResult(pendingResultCode, pendingResult);
            hasPendingResult = false;
        }
        super.onPause();
    }

    /**
     * Registers this fragment for callbacks.
     * Called from {@link #onAttach(android.content.Context)}.
     */
    protected void registerCallbacks() {
        FragmentEvents.register(this);
    }

    @Override
    public final void setCallbacks(FragmentStack callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Sends {@code result} to the fragment's target, if any.
     */
    public final void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    /**
     * Sets the fragment's result that will be sent to the target when the
     * fragment is paused.
     */
    public final void setPendingResult(int resultCode, Intent data) {
        pendingResultCode = resultCode;
        pendingResult = data;
        hasPendingResult = true;
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
        // While not resumed, the title is only stored.
        if (isResumed()) {
            updateTitle(title);
        }
    }

    protected void updateTitle(CharSequence title) {
        // A null title falls back to the default title. callbacks must already be set.
        if (title == null) {
            title = FragmentEvents.getDefaultTitle(this);
        }
        callbacks.setTitle(this, title);
    }

    @Override
    public final CharSequence getDefaultTitle() {
        return FragmentEvents.getDefaultTitle(this);
    }

    @Override
    public final CharSequence getTitle() {
        // An explicit title wins over the fallback title.
        if (title == null) {
            return getFallbackTitle();
        } else {
            return title;
        }
    }

    /**
     * Returns a "fallback" title for this fragment, default being null.
     * The {@link #getTitle()} method returns this "fallback" title if no title has been set explicitly.
     * Hint: subclasses may override this method in order to provide a secondary or fallback title.
     */
    public CharSequence getFallbackTitle() {
        return null;
    }

    protected final FragmentStack getCallbacks() {
        return callbacks;
    }

    public final boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
        // When not resumed, onResume pops the back stack later because finished is now set.
        if (isResumed()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public final void addToTransaction(FragmentTransaction transaction, String tag) {
        // This replaces whatever fragment_container currently holds.
        transaction.replace(R.id.fragment_container, this, tag);
    }

    /**
     * Generates a tag for child fragments.
     * Repeatedly calling this method should return the same tag.
     */
    public String getChildTag() {
        // The tag must stay stable because getChildFragment looks the child up by it. For example,
        // "list" gives "list.child".
        return getTag() + ".child";
    }

    @Override
    public final int addDefaultChildFragment(Fragment fragment) {
        return addChildFragment(fragment, getChildTag());
    }

    /**
     * Adds the given fragment via the callbacks.
     * If the {@code fragment} does not have a target and this fragment has no
     * parent, the fragment's target will be set to this, using request code 32.
     *
     * @return the operation id
     */
    @Override
    public int addChildFragment(Fragment fragment, String tag) {
        // Only a top-level fragment sets itself as the default target, with request code 32. A
        // target that is already set is kept.
        if (fragment.getTargetFragment() == null && getParentFragment() == null) {
            fragment.setTargetFragment(this, 32);
        }
        return callbacks.addFragment(fragment, tag);
    }

    /**
     * Adds the given fragment, with this fragment and the
     * given request code as its target.
     *
     * @param requestCode the request code targeting this.
     * @return the operation id
     */
    public final int addChildFragmentWithCode(Fragment fragment, int requestCode) {
        // The target is set first, so the request code 32 default in addChildFragment does not
        // apply.
        fragment.setTargetFragment(this, requestCode);
        return addDefaultChildFragment(fragment);
    }

    /**
     * Returns the child fragment added by {@link #addDefaultChildFragment(Fragment)}
     * or {@link #addChildFragment(Fragment, String)} with the default child tag.
     */
    public final Fragment getChildFragment() {
        // Returns null when no fragment with the default child tag is present.
        return getFragmentManager().findFragmentByTag(getChildTag());
    }

    /**
     * Instructs this fragment to inherit a DataCache from its target.
     */
    public final void enableInheritCache() {
        inheritCache = true;
    }

    /**
     * Sets the {@link DataCache} for this {@link BaseTabFragment} to use.
     */
    public final void setCache(DataCache<? super Object> cache) {
        this.cache = cache;
    }

    /**
     * Flushes this fragment's {@link DataCache}.
     */
    public final void flushCache() {
        final DataCache dc = getCache();
        if (dc != null) {
            dc.flush();
        }
    }

    /**
     * Returns a {@link DataCache} to store objects in.
     * If this fragment is not configured to automatically create a cache,
     * but linked to another {@link BaseTabFragment}, that fragment's cache
     * will be used.
     */
    public final DataCache<? super Object> getCache() {
        // autoCache takes precedence over inheritCache. A cache found here is kept; if none is
        // found, the next call tries again.
        if (cache == null) {
            if (autoCache) {
                cache = new DataCache<>();
            } else if (inheritCache) {
                Fragment target = getTargetFragment();
                if (target instanceof BaseTabFragment) {
                    // The target's own cache is shared, and that lookup may in turn inherit from
                    // the target's own target.
                    cache = ((BaseTabFragment) target).getCache();
                }
            }
        }
        return cache;
    }

    /**
     * Enables or disables the elevation of the Action Bar.
     * Below Lollipop, a shadow drawable is set as foreground of the fragment container.
     */
    public final void setElevationEnabled(boolean enabled) {
        final FragmentActivity activity = getActivity();
        ActionBar ab = null;

        if (activity instanceof AppCompatActivity) {
            ab = ((AppCompatActivity) activity).getSupportActionBar();
        }

        if (ab != null) {
            // Passing 0 removes the elevation.
            final float ev = enabled ? getResources().getDimension(R.dimen.actionbar_elevation) : 0;
            ab.setElevation(ev);
        } else {
            Logger.warn(TAG, "setActionbarElevationEnabled: actionbar not found");
        }

        // Before Lollipop the action bar has no elevation, so a shadow drawable on the container
        // stands in for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /*
             * Add our own shadow via foreground drawable.
             */
            FrameLayout container = null;
            if (getActivity() != null) {
                // This cast assumes fragment_container is a FrameLayout.
                container = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
            }
            if (container != null) {
                final Drawable foreground = enabled ? getResources().getDrawable(R.drawable.ab_solid_shadow_holo) : null;
                container.setForeground(foreground);
            } else {
                Logger.warn(TAG, "setActionbarElevationEnabled: fragment container not found");
            }
        }
    }

    /**
     * Displays the route of the given connection on a map.
     *
     * @param connection The connection which route to display
     * @param container  The fragment that receives the map result.
     */
    public final void showRouteOnMap(Connection connection, Fragment container) {
        RouteRequest route = new RouteRequest().withDefaults();

        route.setTravelMode(3);
        RouteOptions options = new RouteOptions();
        options.put("oepnv", true);
        route.setOptions(options);

        Stop start, destination;
        Journey journey = connection.getJourney();

        JourneyLegs jlegs = journey.getLegs();

        if (journey.isFootpath()) {
            route.setTitle(getActivity().getString(R.string.PersonalTimetable_googlemaps_footroute_headline));
        } else {
            route.setTitle(getActivity().getString(R.string.PersonalTimetable_googlemaps_journey_headline));
        }

        // With legs, the route line and a highlighted destination marker are added. Without legs,
        // only the origin stop gives the start.
        if (jlegs.getItems().size() > 0) {
            RouteLine line = new RouteLine(jlegs, journey.getTransportType(),
                    true, true);

            route.add(line);
            start = jlegs.getStart();
            destination = jlegs.getDestination();

            int marker = R.drawable.ic_flag;
            if (journey.isFootpath()) {
                marker = R.drawable.ic_point_foot_dest;
            }

            StopMarker destinationMarker = new StopMarker(destination, marker);
            destinationMarker.highlight();
            route.add(destinationMarker);
        } else {
            start = connection.getOrigin().getTripInfo().getStop();
        }

        // The start marker is added in both cases, after any destination marker.
        int marker = R.drawable.ic_place;
        if (journey.isFootpath()) {
            marker = R.drawable.ic_point_foot_start;
        }

        StopMarker startMarker = new StopMarker(start, marker);
        startMarker.highlight();
        route.add(startMarker);

        final TripInfo ti = connection.getDestination().getTripInfo();
        // A foot marker is added only when the destination trip info has non-empty text.
        if (ti.getText() != null && ti.getText().length() > 0) {
            final FootMarker footMarker = new FootMarker(ti, false, false);
            route.add(footMarker);
        }

        // The map result goes to the container fragment, not to this one.
        MapRouter.create(route).execute(new MapResultListener(container));
    }

    @Override
    public final Fragment asFragment() {
        return this;
    }
}
