/*
 * Sorts date ranges ascending by start time in epoch milliseconds; equal starts compare as 0.
 */
package de.rendavia.mticket.model.semester;

import de.rendavia.mticket.model.DateRange;
import java.util.Comparator;

/**
 * Orders ranges by start.
 */
public final class DateRangeStartComparator implements Comparator<DateRange> {
    @Override
    public int compare(DateRange a, DateRange b) {
        return Long.compare(a.getStart().getTimeInMillis(), b.getStart().getTimeInMillis());
    }
}
