package de.rendavia.mticket.model.rule;

import de.rendavia.mticket.model.DateRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar days on which no time is allowed (holidays, blocked periods). Empty unless ranges are
 * added: the date slider's own blocked ranges and weekday blacklist are applied by the slider.
 */
public final class CalendarRule implements Rule {
    private final List<DateRange> blocked = new ArrayList<>();

    @Override
    public boolean isAllowed(long time) {
        for (DateRange range : blocked) {
            if (range.containsTime(time)) {
                return false;
            }
        }
        return true;
    }
}
