/*
 * A long press starts dragging a row, and from then on this view handles every touch itself. A
 * move over an action view reports hover changes; a move over another row reorders dataList by
 * rotating the sublist between the two positions. When the adapter is a DraggableListAdapter, it
 * gets the dragged position so layoutChildren can draw that row as an invisible gap. dataList must
 * be the list the adapter shows, or reordering won't appear. Drag state is held in dragPosition,
 * which is INVALID_POSITION when idle, and in hoveredAction.
 */
package de.rendavia.mticket.view.draggablelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * A list whose rows can be long-pressed and dragged: moving over other rows reorders dataList,
 * dropping on one of the action views (shown while dragging) hands the row to the DropListener,
 * dropping elsewhere ends the drag (DragListener.onDragEnd).
 */
public class DraggableListView<T> extends ListView implements AdapterView.OnItemLongClickListener {
    /** The list the adapter shows, reordered in place by drags. */
    public List<T> dataList;

    /**
     * The container of drop targets; each direct child is one action view that actionAt tests.
     */
    private ViewGroup actions;
    private DropListener dropListener;
    private DragListener dragListener;
    /**
     * The current list position of the dragged row, which moveTo updates; INVALID_POSITION when no
     * drag is active.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * The action view under the finger at the last move, so each enter or leave is reported once
     * per change.
     */
    private View hoveredAction;

    public DraggableListView(Context context) {
        this(context, null);
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own long clicks, which is how a drag begins.
        setOnItemLongClickListener(this);
    }

    /** The views rows can be dropped on; they are shown only while a row is dragged. */
    public void setActions(ViewGroup actions, DropListener dropListener) {
        this.actions = actions;
        this.dropListener = dropListener;
        // Stays hidden until a drag starts; onItemLongClick shows it and drop hides it again.
        if (actions != null) {
            actions.setVisibility(GONE);
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long click, so no item click follows the drag.
        dragPosition = position;
        hideDragged();
        if (actions != null) {
            actions.setVisibility(VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag, scrolling and clicks work as in a plain ListView.
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        // Raw screen coordinates match the global rects that actionAt compares against; the row
        // lookup below uses the view-local ev.getX and ev.getY instead.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View action = actionAt(x, y);
                // Leave on the old target is reported before enter on the new one.
                if (action != hoveredAction) {
                    if (hoveredAction != null && dragListener != null) {
                        dragListener.updateDragHover(hoveredAction, false);
                    }
                    if (action != null && dragListener != null) {
                        dragListener.updateDragHover(action, true);
                    }
                    hoveredAction = action;
                }
                // Rows reorder only while the finger is not over an action view.
                if (action == null) {
                    int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                    // pointToPosition returns INVALID_POSITION when the finger is over no row, and
                    // then nothing moves.
                    if (target != INVALID_POSITION && target != dragPosition) {
                        moveTo(target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger drops the row on the action under it, or ends the drag when
                // there is none.
                drop(actionAt(x, y));
                return true;
            case MotionEvent.ACTION_CANCEL:
                drop(null);
                return true;
            // Other actions are consumed as well, so the list does not scroll during a drag.
            default:
                return true;
        }
    }

    /** Moves the dragged row to target, shifting the rows between. */
    public void moveTo(int target) {
        // Without dataList or an active drag there is nothing to reorder.
        if (dataList == null || !isDragging()) {
            return;
        }
        if (target < dragPosition) {
            // Moving up, from 4 to 1, rotates items 1..4 right by one: the old item 4 lands at 1
            // and items 1..3 shift down by one.
            Collections.rotate(dataList.subList(target, dragPosition + 1), 1);
        } else {
            // Moving down, from 1 to 4, rotates items 1..4 left by one and puts the old item 1 at
            // 4; a target equal to dragPosition gives a one-item sublist, which stays as it is.
            Collections.rotate(dataList.subList(dragPosition, target + 1), -1);
        }
        // The gap follows the row to its new place.
        dragPosition = target;
        hideDragged();
    }

    /** Ends the drag: on an action view the row goes to the DropListener, else the order is kept. */
    public void drop(View action) {
        // The position is kept before it is cleared, so the DropListener gets the row's final
        // index after any moves.
        int position = dragPosition;
        dragPosition = INVALID_POSITION;
        // Closes an open hover so the listener does not leave an action highlighted.
        if (hoveredAction != null && dragListener != null) {
            dragListener.updateDragHover(hoveredAction, false);
        }
        hoveredAction = null;
        if (actions != null) {
            actions.setVisibility(GONE);
        }
        // Shows the gap row again and redraws the list.
        if (getAdapter() instanceof DraggableListAdapter) {
            ((DraggableListAdapter<?>) getAdapter()).clearItems();
            ((DraggableListAdapter<?>) getAdapter()).notifyDataSetChanged();
        }
        // A drop on an action goes only to the DropListener, and onDragEnd is then not called;
        // without a DropListener, such a drop counts as a plain end of the drag.
        if (action != null && dropListener != null) {
            dropListener.onDropped(action, position);
        } else if (dragListener != null) {
            dragListener.onDragEnd();
        }
    }

    /** The dragged row's view stays in place as an empty gap. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Without a DraggableListAdapter nothing is hidden, because -1 matches no position.
        int hidden = getAdapter() instanceof DraggableListAdapter ? ((DraggableListAdapter<?>) getAdapter()).getHiddenPosition() : -1;
        for (int i = 0; i < getChildCount(); i++) {
            // Child views are recycled, so child i shows adapter position
            // getFirstVisiblePosition() + i, and every other child must be set back to VISIBLE.
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == hidden ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Passes dragPosition to the adapter and redraws, which makes layoutChildren hide that row.
     */
    private void hideDragged() {
        if (getAdapter() instanceof DraggableListAdapter) {
            ((DraggableListAdapter<?>) getAdapter()).setHiddenPosition(dragPosition);
            ((DraggableListAdapter<?>) getAdapter()).notifyDataSetChanged();
        }
    }

    private View actionAt(int rawX, int rawY) {
        // With no container, or a hidden one, no action is found, so no hover is reported outside
        // a drag.
        if (actions == null || actions.getVisibility() != VISIBLE) {
            return null;
        }
        Rect rect = new Rect();
        for (int i = 0; i < actions.getChildCount(); i++) {
            View child = actions.getChildAt(i);
            // getGlobalVisibleRect returns false for children with no visible area, so those are
            // skipped; the first match in child order wins.
            if (child.getGlobalVisibleRect(rect) && rect.contains(rawX, rawY)) {
                return child;
            }
        }
        return null;
    }
}
