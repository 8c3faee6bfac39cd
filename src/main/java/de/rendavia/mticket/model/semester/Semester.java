/*
 * Plain data holder for a semester that is filled through setters; begin and end are epoch
 * milliseconds, and getDateRange turns them into a DateRange of two Calendars.
 */
package de.rendavia.mticket.model.semester;

import de.rendavia.mticket.model.DateRange;

import java.util.Calendar;

/**
 * A semester of a university's semester type (SemesterTable keeps them): its name, its type, and
 * begin and end as epoch milliseconds.
 */
public class Semester {
    /**
     * Starts at -1, so a semester never given an id reports -1 instead of 0.
     */
    private int semesterId = -1;
    private int semesterType;
    private String name;
    private long begin;
    private long end;

    public int getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(int semesterId) {
        this.semesterId = semesterId;
    }

    public int getSemesterType() {
        return semesterType;
    }

    public void setSemesterType(int semesterType) {
        this.semesterType = semesterType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Makes two new Calendars in the default time zone on every call, so changing the returned
     * range leaves begin and end untouched.
     */
    public DateRange getDateRange() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(begin);
        Calendar stop = Calendar.getInstance();
        stop.setTimeInMillis(end);
        return new DateRange(start, stop);
    }
}
