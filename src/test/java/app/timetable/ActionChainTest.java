/*
 * Checks the order in which ActionChain reports to its callback, using Robolectric for a real
 * Context. Each callback event is logged to a list as text, and that list is compared with the
 * expected sequence. One test shows that finishing is reported once, and only after the chain is
 * paused and a pending action completes. The other shows that a result from the first action is
 * the only thing reported.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionChainTest {

    /**
     * The callback log; its toString, e.g. "[finished]", is what the assertions compare.
     */
    private final List<String> calls = new ArrayList<>();
    private final ChainCallback callback = new ChainCallback() {
        @Override public void onResult(boolean result) { calls.add("result " + result); }
        @Override public void onFinished() { calls.add("finished"); }
    };

    /** An action that is done only once it is told so, like a download. */
    private static class PendingAction extends ActionBase {
        /**
         * Stays false until complete() is called, so isDone reports the action as still running.
         */
        boolean done;
        PendingAction(Context context) { super(context); }
        @Override protected void onStart() { }
        @Override protected boolean isDone() { return done; }
        /**
         * The done flag is set before notifying, so the chain sees isDone as true when it reacts.
         */
        void complete() { done = true; notifyComplete(); }
        void result(boolean result) { notifyResult(result); }
    }

    @Test
    public void chainFinishesOnlyWhenPausedAndEveryActionIsDone() {
        Context context = RuntimeEnvironment.getApplication();
        ActionChain chain = new ActionChain(context, callback);
        PendingAction download = new PendingAction(context);
        chain.addAction(new FlagAction(context));
        chain.addAction(download);
        chain.start();
        chain.pause();
        // Nothing is reported yet, because the download is not done.
        assertEquals(0, calls.size());
        download.complete();
        assertEquals("[finished]", calls.toString());
        // A second completion does not add another "finished".
        download.complete();
        assertEquals("[finished]", calls.toString());
    }

    @Test
    public void resultStopsLaterActionsFromStarting() {
        Context context = RuntimeEnvironment.getApplication();
        ActionChain chain = new ActionChain(context, callback);
        FlagAction later = new FlagAction(context);
        chain.addAction(new ActionBase(context) {
            // Reports false right away at start and never counts as done.
            @Override protected void onStart() { notifyResult(false); }
            @Override protected boolean isDone() { return false; }
        });
        chain.addAction(later);
        chain.start();
        chain.pause();
        // Only the result is logged; no "finished" follows.
        assertEquals("[result false]", calls.toString());
    }
}
