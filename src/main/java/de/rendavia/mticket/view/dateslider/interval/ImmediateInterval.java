package de.rendavia.mticket.view.dateslider.interval;

import de.rendavia.mticket.view.dateslider.DateSlider;

import java.util.Calendar;

/**
 * Interval "Sofort": valid from the moment of purchase; the only date is the reference time.
 */
public final class ImmediateInterval extends SliderInterval {

    public ImmediateInterval(DateSlider slider) {
        super(slider);
    }

    @Override
    public void normalize(Calendar cal) {
        cal.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void step(Calendar cal, int direction) {
        cal.add(Calendar.MINUTE, direction);
    }

    @Override
    protected String getPattern() {
        return "dd.MM.yyyy HH:mm";
    }

    /** Nothing to choose: the reference time is the selection. */
    @Override
    public void selectDefaultDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getReferenceTime());
        normalize(cal);
        setSelectedDate(isSelectable(cal) ? cal : null);
    }

    @Override
    public void move(int direction) {
        // a purchase valid at once has only one date
    }
}
