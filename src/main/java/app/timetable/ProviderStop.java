package app.timetable;

/**
 * A kind of stop a search provider offers, by its location type (as ServicePayload's points carry
 * it in "type").
 */
public final class ProviderStop {

    private String key;
    private int type;

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }
}
