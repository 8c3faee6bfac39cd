package de.rendavia.mticket.model.rule;

import de.rendavia.mticket.model.DateRange;
import de.rendavia.mticket.model.semester.Semester;

import java.util.ArrayList;
import java.util.List;

/**
 * For semester tickets valid only within semesters: a time must lie in one of the semesters. With
 * no semesters set the rule does not limit.
 */
public final class SemesterRule implements Rule {
    private final List<Semester> semesters = new ArrayList<>();

    public List<Semester> getSemesters() {
        return semesters;
    }

    @Override
    public boolean isAllowed(long time) {
        if (semesters.isEmpty()) {
            return true;
        }
        for (Semester semester : semesters) {
            DateRange range = semester.getDateRange();
            if (range.containsTime(time)) {
                return true;
            }
        }
        return false;
    }
}
