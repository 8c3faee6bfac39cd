package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * The interval of a slider made without backend data (a plain date field): whole days.
 */
public final class DefaultInterval extends SliderInterval {

    public DefaultInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        startOfDay(cal);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        cal.add(Calendar.DAY_OF_MONTH, direction);
    }

    @Override
    protected String getPattern() {
        return "dd.MM.yyyy";
    }
}
