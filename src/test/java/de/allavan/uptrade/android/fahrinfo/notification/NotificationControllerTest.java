/*
 * Checks NotificationController's departure alarms: scheduling one sets an AlarmManager alarm
 * ahead of the departure, a departure with the same line and time finds it again until it is
 * cancelled, and a departure already past is left out of the list.
 */
package de.allavan.uptrade.android.fahrinfo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.timetable.AppSettings;
import app.timetable.Departure;
import app.timetable.JsonConverter;
import de.allavan.uptrade.android.core.EosApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class NotificationControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A departure as the station monitor's answer carries it. */
    private static Departure departure(String line, long time) {
        // The date string carries local time to the second with no zone, so a time only
        // round-trips exactly if it has no milliseconds.
        String at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
        return JsonConverter.getConverter().fromJson("{\"stopEvent\":{\"travelInfo\":{\"scheduledDatetime\":{\"datetime\":\""
                + at + "\"}}},\"journey\":{\"type\":0,\"line\":{\"name\":\"" + line
                + "\",\"destination\":{\"type\":1,\"name\":\"Bismarckplatz\"}}}}", Departure.class);
    }

    @Test
    public void theBellSetsAnAlarmTheArrivalIntervalAheadUntilItIsCancelled() {
        // Rounds down to a whole second before adding 30 minutes, because the date string drops
        // milliseconds; for example 1700000000123 ms becomes 1700001800000 ms, so the parsed
        // departure equals in30Minutes exactly.
        long in30Minutes = (System.currentTimeMillis() / 1000 + 1800) * 1000;
        Departure departure = departure("5", in30Minutes);
        NotificationController controller = NotificationController.getInstance(context);
        int interval = AppSettings.getInstance().getArrivalInterval();

        DepartureAlarm alarm = controller.scheduleNotification(departure);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarm is due the arrival interval, counted in minutes, before departure; with an
        // interval of 5 it fires 300000 ms early.
        assertEquals(in30Minutes - interval * 60000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(alarm.getId(), controller.findNotification(departure("5", in30Minutes)).getId());
        assertNull(controller.findNotification(departure("6", in30Minutes)));
        assertEquals(1, controller.getNotifications().size());

        controller.cancelNotification(alarm);
        assertNull(controller.findNotification(departure));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void alarmsWhoseTimeHasPassedAreNoLongerListed() {
        // One minute in the past, rounded to whole seconds as above; scheduling still returns an
        // alarm, yet the list leaves it out.
        long departed = (System.currentTimeMillis() / 1000 - 60) * 1000;
        NotificationController controller = NotificationController.getInstance(context);
        assertNotNull(controller.scheduleNotification(departure("5", departed)));
        assertTrue(controller.getNotifications().isEmpty());
    }
}
