/*
 * Hands out one tracker per backend, keyed by the backend's key and built lazily on first request
 * as a prefixing wrapper around NoOpTracker.INSTANCE. init must run before getInstance, because
 * getInstance dereferences the static instance; later init calls keep the first registry.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class TrackerRegistry
{
    private static TrackerRegistry instance;

    public static synchronized void init(final Context context)
    {
        if (instance == null)
        {
            instance = new TrackerRegistry(new WeakReference<>(context).get());
        }
    }

    public static Tracker getInstance()
    {
        return instance.getBackendTracker();
    }

    private final Context appContext;
    private final Map<String, Tracker> trackers = new ArrayMap<String, Tracker>();

    private TrackerRegistry(final Context context)
    {
        appContext = context;
    }

    /**
     * Synchronized so two threads asking for the same backend cannot both miss the cache and store
     * different wrappers. A backend switch yields a different key, and so a tracker built with
     * that backend's prefix.
     */
    @NonNull
    private synchronized Tracker getBackendTracker()
    {
        final Backend backend = BackendManager.getInstance();
        Tracker tracker = trackers.get(backend.getKey());
        if (tracker == null)
        {
            tracker = new PrefixedTracker(NoOpTracker.INSTANCE);
            trackers.put(backend.getKey(), tracker);
        }

        return tracker;
    }
}
