package app.timetable;

import androidx.fragment.app.Fragment;

/**
 * Opens a route in its container fragment's tab, as the container's child.
 */
public class MapResultListener {

    private final Fragment container;

    public MapResultListener(Fragment container) {
        this.container = container;
    }

    public void onRouteReady(RouteRequest route) {
        RouteMapFragment fragment = RouteMapFragment.newInstance(route);
        if (container instanceof BaseTabFragment) {
            ((BaseTabFragment) container).addDefaultChildFragment(fragment);
        }
    }
}
