/*
 * Checks ProgressTask through a Task subclass that records each callback in calls. It covers which
 * menu items createOptionsMenu shows once adjustments and time are set, how the auto-refresh
 * switch is kept per step group, and how a PointSelector step bound to an inflated monitor layout
 * reacts to typing, the search key and clearing. onResult forwards to finish, and the recorded
 * "end" after "result" shows that finish leads to onEnd.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.allavan.uptrade.android.fahrinfo.view.inputview.PointRowListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class ProgressTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * An inner class, so its callbacks append to the calls list of the running test instance.
     */
    private class Task extends ProgressTask {
        Task() {
            super(context);
        }

        @Override
        public void onResult(boolean submit) {
            calls.add("result " + submit);
            // Passing submit on to finish makes the end callback follow the result in calls.
            finish(submit);
        }

        @Override
        public void onAutoRefreshChanged(boolean newState) {
            calls.add("autorefresh " + newState);
        }

        @Override
        protected void onOpenAdjustments() {
            calls.add("adjustments");
        }

        @Override
        protected void onEnd() {
            calls.add("end");
        }
    }

    private RoboMenu menu(ProgressTask task) {
        RoboMenu menu = new RoboMenu(context);
        task.createOptionsMenu(menu, new MenuInflater(context));
        return menu;
    }

    @Test
    public void theMenuOffersTimeAndAdjustmentsOnlyOnceTheyAreSet() {
        Task picker = new Task();
        picker.setAdjustment(null, null);
        // With no adjustments, no time and no steps, createOptionsMenu returns false, so no menu
        // is shown.
        assertFalse(picker.createOptionsMenu(new RoboMenu(context), new MenuInflater(context)));

        Task monitor = new Task();
        monitor.setSteps(Arrays.<ProgressStep>asList(new PointSelector(), new PointTab("monitor")));
        // Setting adjustments, even with the empty schema, shows the adjustments item; the time
        // item stays hidden until setTime is called.
        monitor.setAdjustment(new AdjustmentValues(), AdjustmentSchema.EMPTY);
        RoboMenu menu = menu(monitor);
        assertTrue(menu.findItem(R.id.action_adjustments).isVisible());
        assertFalse(menu.findItem(R.id.action_time).isVisible());

        // After setTime the time item shows, and auto refresh starts checked.
        monitor.setTime(false, 0L);
        menu = menu(monitor);
        assertTrue(menu.findItem(R.id.action_time).isVisible());
        assertTrue(menu.findItem(R.id.action_refresh).isChecked());

        // The adjustments item calls onOpenAdjustments, and the refresh item switches auto refresh
        // off and reports false.
        monitor.onOptionsItemSelected(menu.findItem(R.id.action_adjustments));
        monitor.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
        assertEquals(Arrays.asList("adjustments", "autorefresh false"), calls);

        // the switch is kept for the group "monitor"
        Task again = new Task();
        // A new task with a "monitor" tab step finds the switch already off, so the state belongs
        // to the group and not to a task.
        again.setSteps(Arrays.<ProgressStep>asList(new PointTab("monitor")));
        again.setTime(false, 0L);
        assertFalse(menu(again).findItem(R.id.action_refresh).isChecked());
    }

    @Test
    public void typingDropsTheChosenPlaceAndTheSearchKeySubmitsByMode() {
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_monitor, null);
        EditText input = root.findViewById(R.id.input_point);
        final List<Point> clicked = new ArrayList<>();
        PointSelector selector = new PointSelector();
        Task task = new Task();
        task.setSteps(Arrays.<ProgressStep>asList(selector));
        // attachView binds the steps to views inside root, including the input field used below.
        task.attachView(root);

        CurrentLocation here = new CurrentLocation();
        selector.setLocation(here);
        // setLocation keeps the given object as the selection.
        assertSame(here, selector.getSelectedLocation());
        // Typing replaces the selection with a location named after the text and sets the filter
        // text to match.
        input.setText("Bismarckpl");
        assertEquals("Bismarckpl", selector.getSelectedLocation().getName());
        assertEquals("Bismarckpl", selector.getFilter().getText());

        // In mode 2 the search key submits the task: result true, then end.
        selector.setMode(2);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("result true", "end"), calls);

        // In mode 1 the search key instead hands a point for the typed text to the row listener.
        selector.setMode(1);
        selector.setListener(new PointRowListener() {
            @Override
            public void onClick(Point point) {
                clicked.add(point);
            }

            @Override
            public boolean onLongClick(Point point) {
                return false;
            }
        });
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Bismarckpl", clicked.get(0).getLocation().getName());

        // clear empties the field and drops the input, and detachView releases the input view.
        selector.clear();
        assertFalse(selector.hasInput());
        assertEquals("", input.getText().toString());
        task.detachView(root);
        assertNull(selector.getInputView());
    }
}
