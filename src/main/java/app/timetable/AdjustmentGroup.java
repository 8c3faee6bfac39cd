/*
 * Holds a schema group's title and fields. Both getters replace missing data with empty values, so
 * callers never get null.
 */
package app.timetable;

import java.util.Collections;
import java.util.List;

/**
 * A titled group of fields of an adjustment schema.
 */
public final class AdjustmentGroup {
    public static final AdjustmentGroup EMPTY = new AdjustmentGroup();

    private LocalizedText title;
    private List<AdjustmentField> fields;

    public LocalizedText getTitle() {
        return title == null ? LocalizedText.EMPTY : title;
    }

    public List<AdjustmentField> getFields() {
        return fields == null ? Collections.<AdjustmentField>emptyList() : fields;
    }
}
