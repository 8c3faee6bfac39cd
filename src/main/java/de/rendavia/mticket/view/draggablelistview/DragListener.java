package de.rendavia.mticket.view.draggablelistview;

import android.view.View;

/**
 * Follows a drag in a DraggableListView.
 */
public interface DragListener {
    /** The dragged row enters (hover true) or leaves one of the list's action views. */
    void updateDragHover(View actionView, boolean hover);

    /** The row was dropped on the list: the order may have changed. */
    void onDragEnd();
}
