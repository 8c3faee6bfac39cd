/*
 * Callback that ServerTime runs on the main thread after a large change in the server time offset.
 */
package de.rendavia.mticket.common;

public interface TimeChangeListener {

    void onTimeChanged();
}
