/*
 * A quarter-hour slider unit: times round down to the last quarter hour, and steps move 15
 * minutes.
 */
package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "Zeitpunkt Viertel": a point in time on the quarter hour.
 */
public final class QuarterHourInterval extends SliderInterval {

    public QuarterHourInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        // Integer division floors the minute: 37 / 15 = 2, times 15 gives 30, and 59 gives 45.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / 15 * 15);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        // Minutes carry into the hour and the day, so 23:45 plus one step is 00:00 on the next
        // day.
        cal.add(Calendar.MINUTE, 15 * direction);
    }

    @Override
    protected String getPattern() {
        return "EEE, dd.MM.yyyy HH:mm";
    }
}
