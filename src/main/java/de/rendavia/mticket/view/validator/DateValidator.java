/*
 * Compares a date value with a fixed limit and exposes that limit, its kind and its message
 * through DateConstraint.
 */
package de.rendavia.mticket.view.validator;

import java.text.ParseException;
import java.util.Date;

import de.rendavia.mticket.view.constraint.DateConstraint;
import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A date value ("yyyy-MM-dd", time ignored) must not be before the limit (type "min_date") or after it ("max_date"); no value passes, an unreadable one fails.
 */
public final class DateValidator extends Validator implements DateConstraint {
    private final boolean isMin;
    private final Date limit;

    public DateValidator(BaseFieldView owner, String type, String message, Date limit) {
        super(owner, message);
        // Any type other than "min_date" makes this a maximum check.
        this.isMin = "min_date".equals(type);
        this.limit = limit;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        if (value == null || value.isEmpty()) {
            // An empty value passes, so an optional date can stay blank; requiring a value is
            // another validator's job.
            return true;
        }
        try {
            // parse reads only the leading date, so any text after it (such as a time) is ignored.
            Date date = DateFormats.dateFormat.parse(value);
            // Both checks are inclusive: a value on the limit day passes as minimum and as
            // maximum.
            return isMin ? !date.before(limit) : !date.after(limit);
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public Date getDate() {
        return limit;
    }

    @Override
    public boolean isMinimum() {
        return isMin;
    }

    @Override
    public String getMessage() {
        return getErrorMessage();
    }
}
