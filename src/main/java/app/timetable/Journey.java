package app.timetable;

/**
 * How one leg is travelled; the server's "type" says which (0 a line, 1 a footpath), see
 * JourneyDeserializer.
 */
public abstract class Journey {

    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_FOOTPATH = 1;

    private int type;
    private int transportType;
    private LineInfo line;
    private JourneyLegs legs;

    /**
     * Both kinds read the same fields; null for an unknown type.
     */
    public static Class<? extends Journey> fromType(int type) {
        return type == TYPE_SERVICE || type == TYPE_FOOTPATH ? ServiceJourney.class : null;
    }

    public final boolean isFootpath() {
        return type == TYPE_FOOTPATH;
    }

    public final int getTransportType() {
        return transportType;
    }

    public final LineInfo getLine() {
        return line;
    }

    public final JourneyLegs getLegs() {
        return legs == null ? new JourneyLegs() : legs;
    }
}
