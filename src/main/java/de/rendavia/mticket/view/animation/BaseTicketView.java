package de.rendavia.mticket.view.animation;

import android.content.Context;
import android.widget.TextView;

import de.rendavia.mticket.model.ticket.TextItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A header text that shows a running time and refreshes itself every second while it is attached,
 * until it expires.
 */
public abstract class BaseTicketView extends TextView {
    private static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    private final TextItem item;
    private boolean updating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateRemaining();
            setText(formatText());
            if (updating && !isExpired()) {
                postDelayed(this, 1000L);
            } else {
                updating = false;
            }
        }
    };

    protected BaseTicketView(Context context, TextItem item) {
        super(context);
        this.item = item;
    }

    protected abstract String formatText();

    protected abstract long getRemainingMillis();

    protected abstract void updateRemaining();

    protected abstract boolean isExpired();

    /**
     * @return the item's time format, "HH:mm:ss" when it has none.
     */
    protected final String getTimeFormat() {
        String format = item.getTimeFormat();
        return format != null && format.length() > 0 ? format : DEFAULT_TIME_FORMAT;
    }

    /**
     * Formats a span of milliseconds with a date pattern, counting from 0; negative spans show as 0.
     */
    protected static String formatTime(String format, long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.GERMAN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(Math.max(0L, millis)));
    }

    /**
     * Shows the current value now and then once a second.
     */
    protected final void startUpdates() {
        removeCallbacks(tick);
        updating = true;
        tick.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        updating = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
