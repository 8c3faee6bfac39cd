/*
 * Periodic tick of the gyroscope view: while the view runs it launches one TiltTask per tick;
 * after release it throws, which ends further runs of the fixed-rate schedule.
 */
package de.rendavia.mticket.view.animation;

final class TiltRunnable implements Runnable {

    private final GyroscopeView view;

    TiltRunnable(GyroscopeView v) {view = v;}

    @Override
    public final void run() {
        if (!this.view.stopped) {
            new TiltTask(this.view).execute();
        } else if (this.view.scheduledTask != null) {
            throw new RuntimeException("This Exception cancels the ScheduledFuture");
        }
    }
}
