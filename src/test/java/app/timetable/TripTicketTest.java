/*
 * Starts the app from its launcher intent with the timetable tab current and the stub hosts in
 * place. It runs the shop's product sync service by hand and searches between two typed points. It
 * then opens the first trip's details, waits until the buy row shows after the legs, and clicks
 * it. Finally it checks that the shop activity was started with the trip's product. The hosts are
 * closed and the search history is emptied in the finally block, even when an assertion fails.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static de.allavan.uptrade.android.fahrinfo.StubHosts.waitForRows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.allavan.uptrade.android.fahrinfo.StubHosts;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibrarySimpleProduct;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;

/**
 * From the start: a found trip's details offer its ticket that the shop sells, and the buy row opens the shop's
 * product screen with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTicketTest {

    @Test
    public void aTripsTicketOpensTheShopsProduct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubHosts hosts = new StubHosts(app);
        try {
            // Set before the activity is built, so the launch opens the timetable tab.
            AppSettings.getInstance().setCurrentTab("timetable");
            MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            // the start asked the shop for its products: run the sync service as the system would
            Intent service;
            // Robolectric only queues started services, so the queue is drained here. Only the
            // sync service is run, synchronously, through create and handleIntent; other services
            // are dropped.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (ManifestSyncService.class.getName().equals(service.getComponent().getClassName())) {
                    Robolectric.buildIntentService(ManifestSyncService.class, service).create().handleIntent();
                }
            }
            // Lets the main looper apply what the sync and the start-up posted before the search
            // is typed.
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) activity.findViewById(R.id.trip_origin)).setText("Paradeplatz");
            ((EditText) activity.findViewById(R.id.trip_destination)).setText("Bismarckplatz");
            activity.findViewById(R.id.trip_search).performClick();
            RecyclerView trips = waitForRows(activity, null, 1);
            trips.findViewHolderForAdapterPosition(0).itemView.performClick();
            RecyclerView details = waitForRows(activity, trips, 1);
            // The details list is a ConcatAdapter whose first child holds the legs. With 3 legs
            // the buy row is at position 3, so the second wait asks for legs + 1 rows, since the
            // ticket row can appear after the legs.
            int legs = ((ConcatAdapter) details.getAdapter()).getAdapters().get(0).getItemCount();
            details = waitForRows(activity, trips, legs + 1);

            RecyclerView.ViewHolder buy = details.findViewHolderForAdapterPosition(legs);
            assertEquals(app.getString(R.string.button_buy_without_price), ((TextView) buy.itemView.findViewById(R.id.tv_title)).getText().toString());
            // Clears earlier starts, so the next started activity read below is the one opened by
            // the click.
            shadowOf(app).clearNextStartedActivities();
            buy.itemView.performClick();

            Intent shop = shadowOf(app).getNextStartedActivity();
            assertEquals(TickeosActivity.class.getName(), shop.getComponent().getClassName());
            Bundle data = shop.getBundleExtra(TickeosLibrary.EXTRA_DATA);
            // The bundle carries the product under the shop library's key, and its identifier must
            // be the trip's product code.
            TickeosLibrarySimpleProduct product = data.getParcelable(TickeosLibrary.DATA_SIMLPE_PRODUCT);
            assertEquals("EZ", product.getIdentifier());
        } finally {
            hosts.close();
            // the store outlives the test: leave no search behind
            for (Connection search : ConnectionStore.getInstance().getHistory()) {
                ConnectionStore.getInstance().remove(search);
            }
        }
    }
}
