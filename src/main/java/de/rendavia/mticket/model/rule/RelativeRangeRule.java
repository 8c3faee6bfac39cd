package de.rendavia.mticket.model.rule;

import java.util.Calendar;

/**
 * Bounds relative to the reference time: from the start of the day daysInPast days before it to
 * the end of the day daysInFuture days after it.
 */
public final class RelativeRangeRule implements Rule {
    private int daysInPast;
    private int daysInFuture;
    private long referenceTime = System.currentTimeMillis();

    public void setDaysInPast(int daysInPast) {
        this.daysInPast = daysInPast;
    }

    public void setDaysInFuture(int daysInFuture) {
        this.daysInFuture = daysInFuture;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    @Override
    public boolean isAllowed(long time) {
        Calendar first = dayStart(-daysInPast);
        Calendar afterLast = dayStart(daysInFuture + 1);
        return time >= first.getTimeInMillis() && time < afterLast.getTimeInMillis();
    }

    private Calendar dayStart(int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(referenceTime);
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
