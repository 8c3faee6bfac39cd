package de.rendavia.mticket.model.rule;

/**
 * Fixed bounds: no time before the minimum or after the maximum (both included); an unset bound
 * does not limit.
 */
public final class DateLimitRule implements Rule {
    private Long minTime;
    private Long maxTime;

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    public boolean isAllowed(long time) {
        return (minTime == null || time >= minTime) && (maxTime == null || time <= maxTime);
    }
}
