/*
 * Keeps the departure alarms as a JSON array in a private preferences file and mirrors each one as
 * an AlarmManager broadcast to AlarmReceiver. Every public method is synchronized on the shared
 * instance and reads the list through getNotifications. That method prunes alarms whose time has
 * passed and writes the list back only when it removed one. Scheduling takes the next id from the
 * same file, and that id is both the notification id and the PendingIntent request code that
 * cancelling uses to find the system alarm again.
 */
package de.allavan.uptrade.android.fahrinfo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.timetable.AppSettings;
import app.timetable.Departure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sets and cancels departure alarms with the AlarmManager and keeps the alarms set in private
 * preferences; alarms whose time has passed are dropped when read.
 */
public final class NotificationController {
    private static final String PREFS = "departure_alarms";
    private static final String KEY_ALARMS = "alarms";
    private static final String KEY_NEXT_ID = "next_id";

    private static NotificationController instance;

    private final Context context;
    private final SharedPreferences prefs;

    private NotificationController(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized NotificationController getInstance(Context context) {
        // One controller per application; a new application (process) gets a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotificationController(context.getApplicationContext());
        }
        return instance;
    }

    /** The alarms still to go off, in the order they were set. */
    public synchronized List<DepartureAlarm> getNotifications() {
        List<DepartureAlarm> alarms = load();
        boolean changed = false;
        long now = System.currentTimeMillis();
        for (Iterator<DepartureAlarm> it = alarms.iterator(); it.hasNext(); ) {
            // An alarm whose time equals now counts as gone: an alarmTime of 1000 with now at 1000
            // is removed.
            if (it.next().alarmTime <= now) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            store(alarms);
        }
        return alarms;
    }

    /** The alarm set for this departure, or null. */
    public synchronized DepartureAlarm findNotification(Departure departure) {
        String key = DepartureAlarm.keyOf(departure);
        for (DepartureAlarm alarm : getNotifications()) {
            if (alarm.key.equals(key)) {
                return alarm;
            }
        }
        return null;
    }

    /** Sets an alarm the arrival interval of the settings before the departure. */
    public synchronized DepartureAlarm scheduleNotification(Departure departure) {
        // Ids start at 1 in an empty file and the counter only ever grows, so a cancelled alarm's
        // id is not handed out again.
        int id = prefs.getInt(KEY_NEXT_ID, 1);
        DepartureAlarm alarm = DepartureAlarm.create(id, departure, AppSettings.getInstance().getArrivalInterval());
        List<DepartureAlarm> alarms = getNotifications();
        alarms.add(alarm);
        prefs.edit().putInt(KEY_NEXT_ID, id + 1).commit();
        store(alarms);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmTime is the departure's wall-clock milliseconds minus the interval, so RTC_WAKEUP
        // is used and the alarm can wake the device.
        am.set(AlarmManager.RTC_WAKEUP, alarm.alarmTime, pendingIntent(alarm));
        return alarm;
    }

    public synchronized void cancelNotification(DepartureAlarm alarm) {
        List<DepartureAlarm> alarms = getNotifications();
        for (Iterator<DepartureAlarm> it = alarms.iterator(); it.hasNext(); ) {
            // The match is by id, not by key, so an alarm object from an earlier read still
            // removes the stored entry.
            if (it.next().id == alarm.id) {
                it.remove();
            }
        }
        store(alarms);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches pending intents by request code and intent target, not extras, so
        // rebuilding the intent from the alarm finds the one set when scheduling.
        am.cancel(pendingIntent(alarm));
    }

    private PendingIntent pendingIntent(DepartureAlarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra(AlarmReceiver.EXTRA_ID, alarm.id)
                .putExtra(AlarmReceiver.EXTRA_TEXT, alarm.getText(context));
        // FLAG_UPDATE_CURRENT swaps in new extras for an existing pending intent with the same
        // request code. FLAG_IMMUTABLE is only available from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, alarm.id, intent, flags);
    }

    private List<DepartureAlarm> load() {
        List<DepartureAlarm> alarms = new Gson().fromJson(prefs.getString(KEY_ALARMS, "[]"),
                new TypeToken<ArrayList<DepartureAlarm>>() { }.getType());
        // Gson returns null for a stored "null" text, so an empty list takes its place.
        return alarms != null ? alarms : new ArrayList<DepartureAlarm>();
    }

    private void store(List<DepartureAlarm> alarms) {
        prefs.edit().putString(KEY_ALARMS, new Gson().toJson(alarms)).commit();
    }
}
