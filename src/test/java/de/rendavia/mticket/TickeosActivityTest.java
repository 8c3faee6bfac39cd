package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.timetable.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TickeosActivityTest {

    @Test
    public void theProductListActionOpensTheProductListScreenAndBackLeavesTheShop() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(TickeosLibrary.LIBRARY_REQUEST_CODE, TickeosLibrary.showProductListScreen(host, true));
        Intent started = shadowOf(host).getNextStartedActivity();

        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class, started);
        controller.get().setTheme(R.style.AppTheme);
        TickeosActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProductListPagerFragment"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
