package app.timetable;

import java.util.HashMap;

/**
 * Switches of a route request by name, e.g. "oepnv" for a public-transport route.
 */
public class RouteOptions extends HashMap<String, Boolean> {

    public final boolean isEnabled(String key) {
        Boolean value = get(key);
        return value != null && value;
    }
}
