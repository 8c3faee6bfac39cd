package de.rendavia.mticket.view.draggablelistview;

import android.view.View;

/**
 * Told when a dragged row is dropped on one of the list's action views (delete, rename, ...).
 */
public interface DropListener {
    void onDropped(View actionView, int position);
}
