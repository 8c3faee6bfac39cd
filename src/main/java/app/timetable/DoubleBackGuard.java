package app.timetable;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import de.allavan.uptrade.android.fahrinfo.rnv.R;

/**
 * A simple state machine applied to the double back click.
 * It keeps track of the last click timestamp and checks if sufficient time
 * passed since the last click.
 */
public final class DoubleBackGuard {

    private final Context context;
    private final int intervalMillis;
    private AppSettings settings;

    private long lastBackPressMillis = 0;

    public DoubleBackGuard(Context context) {
        // The byte argument is ignored.
        this(context, (byte) 0);
    }

    public DoubleBackGuard(Context context, byte dummy) {
        if (context == null) throw new NullPointerException();

        // The second press must come within 2000 ms of the hint.
        this.intervalMillis = 2000;

        this.context = context;
        this.settings = AppSettings.getInstance();
    }

    /**
     * Returns whether the back press should be handled.
     * If close confirmation is enabled and no back press happened within the
     * interval, a hint is shown and <code>false</code> is returned.
     * Otherwise returns <code>true</code>.
     */
    public final boolean handleBackPress() {
        if (settings.isActivityCloseConfirmation()) {
            // Uptime is monotonic, so wall-clock changes cannot shorten or extend the window.
            final long nowMillis = SystemClock.uptimeMillis();
            // The timestamp is updated only when the hint is shown. Further presses inside the
            // window all return true.
            if (nowMillis - lastBackPressMillis > intervalMillis) {
                lastBackPressMillis = nowMillis;
                final String text = context.getString(R.string.double_back_click_info);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    public final void reset() {
        // After a reset, the next press shows the hint again.
        lastBackPressMillis = 0;
    }
}
