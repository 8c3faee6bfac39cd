/*
 * A day-sized slider unit: times are cut to midnight, steps move one calendar day, and the label
 * shows the weekday before dd.MM.yyyy.
 */
package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "Tag" (and unknown names): whole days.
 */
public final class DayInterval extends SliderInterval {

    public DayInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        startOfDay(cal);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        // Adding to DAY_OF_MONTH carries over month and year ends, so the 31st plus one day is the
        // 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH, direction);
    }

    @Override
    protected String getPattern() {
        return "EEE, dd.MM.yyyy";
    }
}
