package de.rendavia.mticket.model.ticket;

/**
 * Shows the template's fixed period, or the time since the current period began.
 */
public class PeriodItem extends TextItem
{
    private boolean fixedPeriod;

    public boolean isFixedPeriod() { return fixedPeriod; }
}
