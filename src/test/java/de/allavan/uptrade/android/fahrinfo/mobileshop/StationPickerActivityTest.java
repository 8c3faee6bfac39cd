/*
 * Checks that StationPickerActivity, given a shop location that carries only a name, offers
 * matching stations in a dialog and hands the one picked back to its caller with full details.
 */
package de.allavan.uptrade.android.fahrinfo.mobileshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.allavan.uptrade.android.fahrinfo.StubHosts;
import de.rendavia.mticket.MobileShopLocation;
import de.rendavia.mticket.TickeosLibrary;

@RunWith(RobolectricTestRunner.class)
public class StationPickerActivityTest {

    @Test
    public void theShopsLocationNameIsVerifiedAndThePickedStationGoesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubHosts hosts = new StubHosts(context)) {
            // Only the name is set here, so the identifier, region and coordinates asserted below
            // can only come from the lookup the activity makes.
            Intent intent = new Intent(context, StationPickerActivity.class).putExtra(TickeosLibrary.EXTRA_LOCATION,
                    new MobileShopLocation(new TmsLocationBuilder().setTmsName("Bismarck")));
            StationPickerActivity activity = Robolectric.buildActivity(StationPickerActivity.class, intent).setup().get();
            AlertDialog picker = null;
            // Polls up to 100 times, 50 ms apart, because the lookup answers off the main thread;
            // if no dialog ever appears, picker stays null and the click below fails.
            for (int i = 0; i < 100 && picker == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                picker = ShadowAlertDialog.getLatestAlertDialog();
            }

            // Position 0 is the first station offered; the idle after it lets the click's result
            // and finish take effect before the asserts.
            shadowOf(picker).clickOnItem(0);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            MobileShopLocation picked = shadowOf(activity).getResultIntent().getParcelableExtra(TickeosLibrary.EXTRA_LOCATION);
            assertEquals("hd-bismarckplatz", picked.getTMSIdentifier());
            assertEquals("Bismarckplatz, Heidelberg", picked.getTMSName());
            assertEquals("Heidelberg", picked.getTMSRegion());
            assertEquals(49.4093, picked.getTMSGeoLocation().getLatitude(), 1e-6);
        }
    }
}
