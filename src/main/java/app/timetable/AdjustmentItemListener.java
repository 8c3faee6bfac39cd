package app.timetable;

/**
 * A listener that is informed if an adjustment item has changed,
 * typically by the item itself.
 */
public interface AdjustmentItemListener {

    /**
     * To be invoked by the {@link AdjustmentItem AdjustmentItems} that this
     * listener is attached to, signalling that the item has changed.
     *
     * @param item the changed item
     */
    void onItemChanged(AdjustmentItem item);
}
