package app.timetable;

/**
 * Finds stops the user already keeps (history and favourites of PointStore), so that an answer
 * naming one of them updates that object instead of making a second one.
 */
public class StationRepository {

    private static final StationRepository INSTANCE = new StationRepository();

    public static StationRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The kept stop with this id and type, or null.
     */
    public final BasicMapLocation find(String id, int type) {
        if (id == null) {
            return null;
        }
        for (Point point : PointStore.getInstance().getAll()) {
            MapLocation location = point.getLocation();
            if (location instanceof BasicMapLocation && location.getType() == type
                    && id.equals(location.getIdentifier())) {
                return (BasicMapLocation) location;
            }
        }
        return null;
    }
}
