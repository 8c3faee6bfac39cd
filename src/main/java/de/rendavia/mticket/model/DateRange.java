/*
 * A closed span between two Calendars, compared by epoch milliseconds so their time zones do not
 * matter.
 */
package de.rendavia.mticket.model;

import java.util.Calendar;

/**
 * A span of time from start to end, both included.
 */
public final class DateRange {
    private final Calendar start;
    private final Calendar end;

    public DateRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public boolean containsTime(long time) {
        // Both ends count: a time equal to the end's milliseconds is contained.
        return start.getTimeInMillis() <= time && time <= end.getTimeInMillis();
    }

    public boolean contains(Calendar cal) {
        return containsTime(cal.getTimeInMillis());
    }

    @Override
    public String toString() {
        return "DateRange[" + start.getTime() + " - " + end.getTime() + "]";
    }
}
