/*
 * Checks DoubleBackGuard: a first back press is refused and shows a hint toast, and a second press
 * within the time window passes. Time is driven by Robolectric's SystemClock, so the gaps between
 * presses are exact.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.rnv.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = EosApplication.class)
public class DoubleBackGuardTest {

    @Test
    public void secondBackWithinTwoSecondsPassesAfterTheHint() {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed start time makes the sleeps below exact gaps between presses.
        SystemClock.setCurrentTimeMillis(10000);
        DoubleBackGuard guard = new DoubleBackGuard(context);

        assertFalse(guard.handleBackPress());
        assertEquals(context.getString(R.string.double_back_click_info), ShadowToast.getTextOfLatestToast());
        SystemClock.sleep(1500);
        // 1500 ms after the hint is inside the window, so this press passes.
        assertTrue(guard.handleBackPress());

        SystemClock.sleep(2500);
        // 2500 ms after the last press counts as a first press again: refused, with a new hint.
        // That makes two toasts in total, since the passing press showed none.
        assertFalse(guard.handleBackPress());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
