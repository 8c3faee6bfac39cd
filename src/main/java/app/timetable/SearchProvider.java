package app.timetable;

import java.util.Collections;
import java.util.List;

/**
 * A source of trips that the km timetable queries in a section of its own. Type 1 is the public
 * transport itself, which is always searched; the others can be chosen in the settings.
 */
public final class SearchProvider {

    private String key;
    private int type;
    private boolean searchable;
    private List<ProviderStop> stops;

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public List<ProviderStop> getStops() {
        return stops == null ? Collections.<ProviderStop>emptyList() : stops;
    }
}
