package de.rendavia.mticket.model.ticket;

/**
 * The period a template's period items count: a fixed duration.
 */
public class PeriodSettings
{
    private Duration duration;

    public Duration getDuration() { return duration; }

    public static class Duration
    {
        private long seconds;

        public long getSeconds() { return seconds; }
    }
}
