package app.timetable;

import android.os.Handler;
import android.os.Looper;

/**
 * While active, tells its listener the current time at each full minute, so a request time that
 * follows the clock moves on.
 */
public final class AutoRefreshTimer implements Runnable {
    private static final long MINUTE = 60000L;

    private final TimeTickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean active;

    public AutoRefreshTimer(TimeTickListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        handler.removeCallbacks(this);
        this.active = active;
        if (active) {
            scheduleNext();
        }
    }

    public boolean isActive() {
        return active;
    }

    private void scheduleNext() {
        long now = AppInfo.getInstance().currentTimeMillis();
        handler.postDelayed(this, MINUTE - now % MINUTE);
    }

    @Override
    public void run() {
        if (active) {
            listener.onTimeTick(AppInfo.getInstance().currentTimeMillis());
            scheduleNext();
        }
    }
}
