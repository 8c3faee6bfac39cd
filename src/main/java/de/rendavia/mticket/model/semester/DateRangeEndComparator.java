package de.rendavia.mticket.model.semester;

import de.rendavia.mticket.model.DateRange;
import java.util.Comparator;

/**
 * Orders ranges by end, the latest first (DateSlider walks them back from the end).
 */
public final class DateRangeEndComparator implements Comparator<DateRange> {
    @Override
    public int compare(DateRange a, DateRange b) {
        return Long.compare(b.getEnd().getTimeInMillis(), a.getEnd().getTimeInMillis());
    }
}
