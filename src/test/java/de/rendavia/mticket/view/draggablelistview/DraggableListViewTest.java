/*
 * Drives DraggableListView directly. A long click starts dragging a row and shows the action bar,
 * and moveTo shifts the dragged item through the adapter's list. drop ends the drag, either with
 * no target or on an action view. Listener calls are appended to events in the order they happen.
 */
package de.rendavia.mticket.view.draggablelistview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraggableListViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private DraggableListView<String> list(List<String> data, ViewGroup actions) {
        DraggableListView<String> view = new DraggableListView<>(context);
        view.setAdapter(new DraggableListAdapter<String>(context, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getContext());
                text.setText(getItem(position));
                return text;
            }
        });
        // Points the view at the same list the adapter shows, so moves change data and the
        // assertions see them.
        view.dataList = data;
        view.setActions(actions, new DropListener() {
            @Override
            public void onDropped(View actionView, int position) {
                events.add("dropped " + actionView.getTag() + " " + position);
            }
        });
        view.setDragListener(new DragListener() {
            @Override
            public void updateDragHover(View actionView, boolean hover) {
            }

            @Override
            public void onDragEnd() {
                events.add("end");
            }
        });
        return view;
    }

    @Test
    public void aDraggedRowMovesThroughTheListAndIsHandedToTheActionItIsDroppedOn() {
        List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        FrameLayout actions = new FrameLayout(context);
        View delete = new View(context);
        delete.setTag("delete");
        actions.addView(delete);
        DraggableListView<String> view = list(data, actions);

        view.onItemLongClick(view, null, 0, 0);
        assertEquals(View.VISIBLE, actions.getVisibility());
        // moveTo(2) takes "a" from index 0 and inserts it at index 2, giving b, c, a, d. moveTo(1)
        // then moves it back to index 1.
        view.moveTo(2);
        assertEquals(Arrays.asList("b", "c", "a", "d"), data);
        view.moveTo(1);
        assertEquals(Arrays.asList("b", "a", "c", "d"), data);
        // A drop without an action view only ends the drag and hides the actions.
        view.drop(null);
        assertEquals(Arrays.asList("end"), events);
        assertEquals(View.GONE, actions.getVisibility());

        view.onItemLongClick(view, null, 3, 3);
        // Dropping on an action passes its view and the dragged row's position 3 to the
        // DropListener. The list keeps all four items, so any removal is up to the listener.
        view.drop(delete);
        assertEquals("dropped delete 3", events.get(1));
        assertEquals(4, data.size());
    }
}
