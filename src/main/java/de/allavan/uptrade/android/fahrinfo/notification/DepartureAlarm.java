package de.allavan.uptrade.android.fahrinfo.notification;

import android.content.Context;
import android.text.format.DateFormat;

import app.timetable.Departure;
import app.timetable.ServiceJourney;

import java.util.Date;

/**
 * An alarm set for one departure: it goes off the arrival interval (minutes) before the
 * departure. A departure is known again by its line, terminus and time.
 */
public final class DepartureAlarm {
    final int id;
    final String key;
    final String line;
    final String terminus;
    final long departureTime;
    final long alarmTime;

    DepartureAlarm(int id, String line, String terminus, long departureTime, long alarmTime) {
        this.id = id;
        this.line = line;
        this.terminus = terminus;
        this.departureTime = departureTime;
        this.alarmTime = alarmTime;
        this.key = keyOf(line, terminus, departureTime);
    }

    static DepartureAlarm create(int id, Departure departure, int intervalMinutes) {
        long time = departure.getStopEvent().getTime().getMillis();
        return new DepartureAlarm(id, departure.getJourney().getLine().getName(),
                ((ServiceJourney) departure.getJourney()).getLine().getDestination().getName(),
                time, time - intervalMinutes * 60000L);
    }

    static String keyOf(Departure departure) {
        return keyOf(departure.getJourney().getLine().getName(),
                ((ServiceJourney) departure.getJourney()).getLine().getDestination().getName(),
                departure.getStopEvent().getTime().getMillis());
    }

    private static String keyOf(String line, String terminus, long time) {
        return line + "|" + terminus + "|" + time;
    }

    public int getId() {
        return id;
    }

    /** "HH:mm line terminus", the text of the notification and of the settings list. */
    public String getText(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(departureTime)) + " " + line + " " + terminus;
    }
}
