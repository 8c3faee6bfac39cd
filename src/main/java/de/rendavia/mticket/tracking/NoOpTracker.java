/*
 * A shared Tracker whose seven event methods all have empty bodies, so every event passed to it is
 * dropped and nothing is recorded; the private constructor leaves the static INSTANCE, named
 * "noop", as the only object.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;

/**
 * The tracker used when the host tracks nothing: every event is dropped.
 */
final class NoOpTracker extends Tracker {
    static final NoOpTracker INSTANCE = new NoOpTracker();

    private NoOpTracker() {
        super("noop");
    }

    @Override
    public void trackButtonEvent(String identifier) {
    }

    @Override
    public void trackButtonEvent(String identifier, String detail) {
    }

    @Override
    public void trackListItemEvent(String list, String action) {
    }

    @Override
    public void trackPageEvent(Activity activity, String name) {
    }

    @Override
    public void trackErrorEvent(String domain, String description) {
    }

    @Override
    public void trackCartEvent(String action, TrackingProduct product) {
    }

    @Override
    public void trackSaleEvent(String action, TrackingCart info) {
    }
}
