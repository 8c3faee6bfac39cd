package de.allavan.uptrade.android.fahrinfo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.timetable.Departure;
import app.timetable.JsonConverter;

@RunWith(RobolectricTestRunner.class)
public class DepartureAlarmTest {

    /** A departure as the station monitor's answer carries it. */
    static Departure departure(String line, long time) {
        String at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time));
        return JsonConverter.getConverter().fromJson("{\"stopEvent\":{\"travelInfo\":{\"scheduledDatetime\":{\"datetime\":\""
                + at + "\"}}},\"journey\":{\"type\":0,\"line\":{\"name\":\"" + line
                + "\",\"destination\":{\"type\":1,\"name\":\"Bismarckplatz\"}}}}", Departure.class);
    }

    @Test
    public void anAlarmGoesOffTheArrivalIntervalBeforeItsDepartureWhichItIsKnownBy() {
        long at = 1797431400000L; // a full second
        DepartureAlarm alarm = DepartureAlarm.create(7, departure("5", at), 10);

        assertEquals(at - 10 * 60000L, alarm.getAlarmTime());
        assertEquals(at, alarm.getDepartureTime());
        assertEquals(alarm.key, DepartureAlarm.keyOf(departure("5", at)));
        assertNotEquals(alarm.key, DepartureAlarm.keyOf(departure("6", at)));
        assertNotEquals(alarm.key, DepartureAlarm.keyOf(departure("5", at + 60000L)));
    }
}
