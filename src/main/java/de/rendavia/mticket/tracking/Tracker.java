/*
 * Abstract receiver of tracking events. A subclass passes a name to the constructor, which getName
 * returns unchanged, and implements the seven abstract methods: two for buttons (with and without
 * detail), and one each for list items, pages, errors, cart and sale.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;

/**
 * Receives the library's tracking events: button presses, list choices, shown pages, errors,
 * cart and sale events.
 */
public abstract class Tracker {
    private final String name;

    protected Tracker(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void trackButtonEvent(String identifier);

    public abstract void trackButtonEvent(String identifier, String detail);

    public abstract void trackListItemEvent(String list, String action);

    public abstract void trackPageEvent(Activity activity, String name);

    public abstract void trackErrorEvent(String domain, String description);

    public abstract void trackCartEvent(String action, TrackingProduct product);

    public abstract void trackSaleEvent(String action, TrackingCart info);
}
