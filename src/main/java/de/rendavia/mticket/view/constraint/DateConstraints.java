package de.rendavia.mticket.view.constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for a field's date constraints.
 */
public final class DateConstraints {
    private DateConstraints() {
    }

    /** The minimum (minimum true) or the maximum constraints of the list, in its order. */
    public static List<DateConstraint> filter(List<?> constraints, boolean minimum) {
        List<DateConstraint> result = new ArrayList<>();
        for (Object o : constraints) {
            if (o instanceof DateConstraint && ((DateConstraint) o).isMinimum() == minimum) {
                result.add((DateConstraint) o);
            }
        }
        return result;
    }
}
