package de.rendavia.mticket;

/**
 * A running operation that the caller may stop.
 */
public interface Cancelable {
    void cancel();

    boolean isCancelled();
}
