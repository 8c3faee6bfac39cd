package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "semester": semester tickets; steps by days, the selection tells whether it is a semester day.
 */
public final class SemesterInterval extends SliderInterval {

    public SemesterInterval(DateSlider slider) {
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

    @Override
    public boolean isSemesterPeriodSelected() {
        return hasSelection() && slider.isSemesterDay(getSelectedDate());
    }
}
