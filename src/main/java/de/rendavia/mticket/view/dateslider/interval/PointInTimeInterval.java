package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "Zeitpunkt": a point in time to the minute; the dialog steps by minutes.
 */
public final class PointInTimeInterval extends SliderInterval {

    public PointInTimeInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        cal.add(Calendar.MINUTE, direction);
    }

    @Override
    protected String getPattern() {
        return "EEE, dd.MM.yyyy HH:mm";
    }
}
