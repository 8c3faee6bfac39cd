/*
 * A month-sized slider unit: a time is normalized to midnight on the 1st of its month, steps add
 * whole months, and the label is the month name and the year.
 */
package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "Monat": calendar months.
 */
public final class MonthInterval extends SliderInterval {

    public MonthInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        startOfDay(cal);
        cal.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        // adjustEnd in the base class uses this step: it normalizes to the 1st, adds one month and
        // subtracts 1 ms, which gives the last millisecond of the month.
        cal.add(Calendar.MONTH, direction);
    }

    @Override
    protected String getPattern() {
        return "MMMM yyyy";
    }
}
