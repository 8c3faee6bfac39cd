/*
 * Turns a StopEvent's time into the text shown for a departure, choosing the form by the departure
 * time style setting.
 */
package app.timetable;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

import java.util.Date;

/**
 * Formats a departure time in the style of the settings: 0 the clock time, 1 the minutes left.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static CharSequence format(Context context, StopEvent event) {
        long time = event.getTime().getMillis();
        if (AppSettings.getInstance().getDepartureTimeStyle() == 1) {
            // Integer division truncates, so 150000 ms ahead shows 2; times already passed give
            // zero or a negative count, which is clamped to 0 below.
            long minutes = (time - AppInfo.getInstance().currentTimeMillis()) / 60000L;
            return context.getString(R.string.departure_minutes, Math.max(0L, minutes));
        }
        // Any style other than 1 falls back to the clock time in the device's 12- or 24-hour time
        // format.
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }

    public static void appendTo(Context context, SpannableStringBuilder sb, StopEvent event) {
        sb.append(format(context, event));
    }
}
