/*
 * Shows server time as HH:mm:ss and refreshes it once a second while the view is attached to a
 * window. The tick reposts itself, attaching starts it once, and detaching stops it.
 */
package de.rendavia.mticket.view.clock;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import de.rendavia.mticket.common.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A running clock of server time, to the second, so a screenshot of a ticket can be told apart.
 */
public final class ClockView extends TextView
{
    /**
     * One formatter per view, used only from ticks posted to the view's thread; it formats in the
     * device's default time zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.GERMAN);

    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            setText(format.format(new Date(ServerTime.getServerTimeMillis(getContext()))));
            // Reposts itself every second, so only the removeCallbacks call in
            // onDetachedFromWindow ends the loop.
            postDelayed(this, 1000L);
        }
    };

    public ClockView(Context context, int color)
    {
        super(context);
        setTextColor(color);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Dropping a pending tick first keeps a second attach from running two loops at once.
        removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Without this the tick keeps running, and keeps the view alive, after the view leaves the
        // window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
