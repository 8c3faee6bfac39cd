package de.rendavia.mticket.listener;

import android.content.Context;

import de.rendavia.mticket.device.DeviceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton holding the registered {@link Listener}s.
 */
public final class ListenerRegistry {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ListenerRegistry instance;

    /**
     * Copy-on-write lets listeners be removed while another thread iterates them without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Listener> listeners;
    private String deviceId;
    private String cachedDeviceId;
    private boolean initialized;

    private ListenerRegistry(Context c) {
        this.listeners = new CopyOnWriteArrayList<Listener>();
        this.deviceId = DeviceInfo.getDeviceId(c);
        this.cachedDeviceId = this.deviceId;
        this.initialized = true;
    }

    /**
     * Returns the single instance, creating it with the given context on the first call.
     *
     * @param context the context used when the instance is created
     * @return the {@code ListenerRegistry} instance
     */
    public static ListenerRegistry getInstance(Context context) {
        // The context is used only when the instance is created. Later contexts are ignored, and
        // the device id is read once.
        if (instance == null) {
            instance = new ListenerRegistry(context);
        }

        return instance;
    }

    /**
     * Removes the given {@link Listener}.
     *
     * @param listener which shall be removed
     * @return {@code true} the {@link Listener} has been removed
     *              <br/>
     *         {@code false} the {@link Listener} hasn't been removed
     */
    public boolean removeListener(Listener listener) {
        // Removes only the first equal entry. Returns false if the listener is absent.
        return listeners.remove(listener);
    }
}
