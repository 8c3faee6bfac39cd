package app.timetable;

import java.util.List;

/**
 * A station search: the request sends the (incomplete) "point", e.g. a typed name; the answer
 * brings the matching locations as "candidates".
 */
public class PointVerification {

    private MapLocation point;
    private List<MapLocation> candidates;

    public PointVerification(MapLocation point) {
        this.point = point;
    }

    /**
     * Null until an answer arrived.
     */
    public final List<MapLocation> getCandidates() {
        return candidates;
    }

    /**
     * Drops the last answer.
     */
    public final void reset() {
        candidates = null;
    }
}
