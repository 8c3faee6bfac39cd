package app.timetable;

/**
 * A kind of place the surroundings can show (stops, car sharing, bike sharing, taxis), by the
 * location types it covers. The settings switch each kind on or off by its key.
 */
public final class SurroundingOption {

    private String key;
    private int[] types;

    public String getKey() {
        return key;
    }

    public boolean covers(MapLocation location) {
        if (types != null) {
            for (int type : types) {
                if (type == location.getType()) {
                    return true;
                }
            }
        }
        return false;
    }
}
