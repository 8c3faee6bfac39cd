package de.rendavia.mticket.view;

/**
 * A view that holds sensors, timers or threads until it is released.
 */
public interface Releasable
{
    void release();
}
