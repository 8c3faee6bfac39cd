/*
 * Timeout task that ViewTypeLocation posts 30 seconds after requesting a location, to stop
 * locating.
 */
package de.rendavia.mticket.view.field;

final class StopLocatingRunnable implements Runnable {
    final ViewTypeLocation owner;

    StopLocatingRunnable(final ViewTypeLocation owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.stopLocating();
    }
}
