package app.timetable;

/**
 * Hands a route to the map. No map renderer is on board: the route is shown by the app's own
 * route screen ({@link RouteMapFragment}), which its {@link MapResultListener} opens.
 */
public final class MapRouter {

    private final RouteRequest route;

    private MapRouter(RouteRequest route) {
        this.route = route;
    }

    public static MapRouter create(RouteRequest route) {
        if (route == null) throw new NullPointerException("route == null");
        return new MapRouter(route);
    }

    /**
     * A route without a marker has nothing to show and is dropped.
     */
    public void execute(MapResultListener listener) {
        if (route.getMarkers().isEmpty()) {
            return;
        }
        listener.onRouteReady(route);
    }
}
