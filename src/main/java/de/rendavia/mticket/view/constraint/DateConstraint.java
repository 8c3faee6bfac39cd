package de.rendavia.mticket.view.constraint;

import java.util.Date;

/**
 * A bound a date field's value must keep (a min or max date validator): the date, whether it is
 * the earliest or the latest allowed, and the message shown when it is not kept.
 */
public interface DateConstraint {
    Date getDate();

    boolean isMinimum();

    String getMessage();
}
