package de.rendavia.mticket.view.draggablelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An adapter over the same list a DraggableListView reorders. While a row is dragged, its place
 * in the list shows as an empty gap.
 */
public abstract class DraggableListAdapter<T> extends ArrayAdapter<T> {
    private int hiddenPosition = -1;

    protected DraggableListAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
    }

    /** The row at position is shown as a gap (-1: none). */
    public final void setHiddenPosition(int position) {
        hiddenPosition = position;
    }

    /** Forgets the drag state: every row is shown again. */
    public final void clearItems() {
        hiddenPosition = -1;
    }

    public final int getHiddenPosition() {
        return hiddenPosition;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
