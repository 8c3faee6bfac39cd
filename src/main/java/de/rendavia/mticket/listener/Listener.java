package de.rendavia.mticket.listener;

/**
 * Marker interface for listeners held by the {@link ListenerRegistry}.
 *
 * @see ListenerRegistry
 * @see ListenerRegistry#removeListener(Listener)
 */
public interface Listener {

}
