package de.rendavia.mticket.model.ticket;

/**
 * The colour tickets show in one calendar week.
 */
public class WeekColor
{
    private int year;
    private int week;
    private String color;

    public int getYear() { return year; }
    public int getWeek() { return week; }
    public String getColor() { return color; }
}
