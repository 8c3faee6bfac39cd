package de.rendavia.mticket.buyticket.productlist;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class polls a sync state periodically and reports once no sync is running anymore or the
 * timeout has been reached.
 */
final class ConditionPoller {

    interface PollCallback {
        void onPollFinished(boolean success);
    }
    /**
     * The interval period
     */
    private long periodMs;
    /**
     * The initial delay before the first poll
     */
    private long delayMs;
    /**
     * Counts polls across timer ticks and is never reset, so a second startPolling call starts
     * from the earlier count.
     */
    int attempts;

    /**
     * Creates a new {@code ConditionPoller} instance.
     */
    public ConditionPoller() {
        this.periodMs = 100;
        this.delayMs = 100;
        this.attempts = 0;
    }


    /**
     * Periodically polls the given checker instance until it reports that no sync is running or the
     * timeout period has been reached.
     *
     * @param checker  the sync state checker
     * @param callback the callback to notify once the polling has finished, with {@code true} on timeout
     */
    public final void startPolling(final SyncStateChecker checker, final PollCallback callback) {
        final Timer timer = new Timer();

        // 50 attempts at a 100 ms period after a 100 ms delay time out after roughly 5.1 s.
        final int maxAttempts = 50;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so the callback is not called on the
                // main thread.
                if ((!checker.isSyncing()) || attempts >= maxAttempts) {
                    // Cancelling first stops later ticks, so the callback is invoked exactly once.
                    timer.cancel();
                    if (attempts >= maxAttempts) {
                        callback.onPollFinished(true);
                    } else {
                        callback.onPollFinished(false);
                    }
                } else {
                    attempts++;
                }
            }
        };
        timer.scheduleAtFixedRate(task, delayMs, periodMs);
    }

}
