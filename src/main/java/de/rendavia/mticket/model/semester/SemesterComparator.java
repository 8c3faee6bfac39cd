/*
 * Sorts semesters ascending by begin time; Long.compare avoids the overflow that subtracting two
 * longs could cause.
 */
package de.rendavia.mticket.model.semester;

import java.util.Comparator;

/**
 * Orders semesters by begin.
 */
public final class SemesterComparator implements Comparator<Semester> {
    @Override
    public int compare(Semester a, Semester b) {
        return Long.compare(a.getBegin(), b.getBegin());
    }
}
