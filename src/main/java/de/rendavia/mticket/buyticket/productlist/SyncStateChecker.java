package de.rendavia.mticket.buyticket.productlist;

/**
 * Asked by ConditionPoller whether the catalogue sync still runs.
 */
public interface SyncStateChecker {
    boolean isSyncing();
}
