/*
 * Decorates another tracker so that every event name carries the current backend's prefix. Each
 * override prepends the prefix to its first string argument and forwards the call with the other
 * arguments unchanged. The prefix is read once in the constructor, so an instance keeps the prefix
 * of the backend that was active when it was built.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;

final class PrefixedTracker extends Tracker
{
    private Tracker wrapped;
    private String prefix;

    PrefixedTracker(final Tracker tracker)
    {
        super("external.custom");
        wrapped = tracker;

        BackendManager.getInstance();
        prefix = Backend.getPrefix();
    }

    @Override
    public final void trackButtonEvent(final String identifier)
    {
        // With prefix "p." and identifier "buy", the wrapped tracker receives "p.buy"; the
        // overload below passes detail through as is.
        wrapped.trackButtonEvent(prefix + identifier);
    }

    @Override
    public final void trackButtonEvent(final String identifier, final String detail)
    {
        wrapped.trackButtonEvent(prefix + identifier, detail);
    }

    @Override
    public final void trackListItemEvent(final String list, final String action)
    {
        wrapped.trackListItemEvent(prefix + list, action);
    }

    @Override
    public final void trackPageEvent(Activity activity, final String name)
    {
        wrapped.trackPageEvent(activity, prefix + name);
    }

    @Override
    public final void trackErrorEvent(final String domain, final String description)
    {
        wrapped.trackErrorEvent(prefix + domain, description);
    }

    @Override
    public final void trackCartEvent(final String action, final TrackingProduct product)
    {
        wrapped.trackCartEvent(prefix + action, product);
    }

    @Override
    public final void trackSaleEvent(final String action, final TrackingCart info)
    {
        wrapped.trackSaleEvent(prefix + action, info);
    }
}
