/*
 * Posted by ServerTime to the main looper; calls onTimeChanged on each registered listener in
 * turn.
 */
package de.rendavia.mticket.common;

final class TimeChangeNotifier implements Runnable {

    @Override
    public final void run() {
        for (TimeChangeListener listener : ServerTime.listeners) {
            ServerTime.serverTimeOffset.longValue();
            listener.onTimeChanged();
        }
    }
}
