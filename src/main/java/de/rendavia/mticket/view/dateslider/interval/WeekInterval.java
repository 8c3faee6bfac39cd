package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "Woche": weeks of seven days from the chosen day on.
 */
public final class WeekInterval extends SliderInterval {

    public WeekInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        startOfDay(cal);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        cal.add(Calendar.DAY_OF_MONTH, 7 * direction);
    }

    @Override
    protected String getPattern() {
        return "dd.MM.yyyy";
    }

    /** A week may start on any day: the dialog steps day by day, the end bound covers a whole week. */
    @Override
    public void move(int direction) {
        Calendar cal = (Calendar) getDisplayedDate().clone();
        cal.add(Calendar.DAY_OF_MONTH, direction);
        Calendar found = findSelectable(cal, direction);
        if (found != null) {
            setDisplayedDate(found);
        }
    }
}
