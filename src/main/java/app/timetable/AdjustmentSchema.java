package app.timetable;

import java.util.Collections;
import java.util.List;

/**
 * The server-defined adjustment form of one kind (e.g. "hst" for the departure monitor), read
 * from the resource bundle.
 */
public final class AdjustmentSchema {
    public static final AdjustmentSchema EMPTY = new AdjustmentSchema();

    private LocalizedText title;
    private List<AdjustmentGroup> groups;

    public LocalizedText getTitle() {
        return title == null ? LocalizedText.EMPTY : title;
    }

    public List<AdjustmentGroup> getGroups() {
        return groups == null ? Collections.<AdjustmentGroup>emptyList() : groups;
    }
}
