/*
 * Compares a date value with a limit counted in days from today.
 */
package de.rendavia.mticket.view.validator;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import de.rendavia.mticket.view.field.BaseFieldView;

/**
 * A date value must not be before today plus days (type "min_relative_date") or after it ("max_relative_date"); no value passes, an unreadable one fails.
 */
public final class RelativeDateValidator extends Validator {
    private final boolean isMin;
    private final int days;

    public RelativeDateValidator(BaseFieldView owner, String type, String message, int days) {
        super(owner, message);
        // Any type other than "min_relative_date" makes this a maximum check.
        this.isMin = "min_relative_date".equals(type);
        this.days = days;
    }

    @Override
    public boolean validate(BaseFieldView field, boolean checkRecursive) {
        String value = field.getValue();
        if (value == null || value.isEmpty()) {
            return true;
        }
        try {
            Date date = DateFormats.dateFormat.parse(value);
            Calendar limit = Calendar.getInstance();
            // A negative number of days moves the limit into the past.
            limit.add(Calendar.DAY_OF_YEAR, days);
            // Formatting and parsing again drops the time of day, so the limit is midnight, just
            // like a parsed value. With days 0, today passes a minimum check and yesterday fails.
            Date limitDay = DateFormats.dateFormat.parse(DateFormats.dateFormat.format(limit.getTime()));
            return isMin ? !date.before(limitDay) : !date.after(limitDay);
        } catch (ParseException e) {
            return false;
        }
    }
}
