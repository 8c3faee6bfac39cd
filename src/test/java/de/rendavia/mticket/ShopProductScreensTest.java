/*
 * Drives the ticket shop's screens from the app launcher against servers that StubHosts starts
 * fresh for each test. A test opens the drawer's tickets tab, runs the services the app started so
 * the product sync fills the dashboard, then clicks through by visible text and checks the visible
 * texts and which fragment is on top. The helpers differ from StubHosts's: settle moves the looper
 * clock along with real time so delayed posts run, and runServices keeps going until no started
 * service is left. Teardown drains started services before the servers stop, and openShop clears
 * the saved tab so each start is the same.
 */
package de.rendavia.mticket;

import static de.allavan.uptrade.android.fahrinfo.StubHosts.openShopTab;
import static de.allavan.uptrade.android.fahrinfo.StubHosts.waitForRows;
import static de.allavan.uptrade.android.fahrinfo.StubHosts.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.timetable.AppSettings;
import de.allavan.uptrade.android.fahrinfo.StubHosts;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.model.location.Place;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

/**
 * The shop's product screens from the start: the drawer's tickets tab opens the dashboard, the services the app
 * starts run as the system would, against the in-process stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopProductScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew before each test and closed after it, so no test sees another's server state.
     */
    private StubHosts hosts;

    @Before
    public void startStubs() throws Exception {
        // Must run before any screen opens, since it writes the server addresses into the
        // preferences the app reads at start.
        hosts = new StubHosts(app);
    }

    @After
    public void stopStubs() throws Exception {
        // a started sync that never ran would keep the next test's syncs from starting
        runServices();
        // Stopped only after the drain, because the services run there still send requests to
        // these servers.
        hosts.close();
    }

    /** Lets the main looper run as on a device for a second: its clock moves on, so delayed posts run. */
    private static void settle() {
        // Twenty rounds give one second of looper time and one of real time; StubHosts.settle only
        // idles, which runs what is due now but never the posts delayed into the future.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the services the app started (the product and ticket syncs and downloads), as the system would. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        Intent service;
        // Takes intents off the queue until none is left, so services started while earlier ones
        // run are handled too; intents for services that are not IntentServices are consumed but
        // not run.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // create then handleIntent runs the service's work on this thread, and settle lets
                // the screens react before the next intent is taken.
                Robolectric.buildIntentService((Class<IntentService>) type, service).create().handleIntent();
                settle();
            }
        }
        // Runs even when no service was started, so work those services posted still gets a chance
        // to land.
        settle();
    }

    /** The shop's dashboard after the product sync. */
    private TickeosActivity openSyncedShop() throws Exception {
        // The shop opens first so the sync its start requests is queued when runServices drains
        // the queue.
        TickeosActivity shop = openShop();
        runServices();
        return shop;
    }

    /** Signs the stand-in's customer with two tickets in, as the login screen does. */
    private void login() {
        // Sends the real login request to the shop server and stores the returned token in the
        // session; tests call it before opening the shop so the dashboard's ticket sync sees a
        // signed-in customer.
        MobileShopSession.login(app, "anna@example.org", LoginRequest.create(app,
                new LoginRequestBody("anna@example.org", "secret1")).execute().getData().getAuthToken(), true);
    }

    /**
     * Walks from the end of the list, so when several fragments are visible the one added last
     * wins; null when none is visible.
     */
    private static Fragment shown(TickeosActivity shop) {
        List<Fragment> fragments = shop.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Goes through the price string resource, so asserts match whatever wording the resource wraps
     * around the amount.
     */
    private String price(String amount) {
        return app.getString(R.string.price, amount);
    }

    /** The launcher, the drawer's tickets tab, then the shop's dashboard; the product sync has not run yet. */
    private TickeosActivity openShop() {
        // Clearing the saved tab makes the launcher open on its default, so a tab saved before,
        // such as the one the trip test sets, cannot change what openShopTab finds.
        AppSettings.getInstance().setCurrentTab(null);
        TickeosActivity activity = openShopTab();
        settle();
        return activity;
    }

    private static List<String> texts(android.app.Activity activity) {
        return StubHosts.texts(activity.getWindow().getDecorView());
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void click(android.app.Activity activity, String text) {
        // Takes the first shown TextView, depth-first, whose text equals the given one and fails
        // with that text as message if there is none; the loop then climbs to the nearest
        // clickable parent, because the click is often taken by the row that holds the label.
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    @Test
    public void theFormsFieldsChangeTheLivePriceAndItsRequiredDateIsChecked() throws Exception {
        TickeosActivity shop = openSyncedShop();
        click(shop, "Single tickets");
        click(shop, "Single ticket adult");
        click(shop, "Passengers");
        // Position 1 is the second entry of each choice dialog; both changes together must bring
        // the live price to €8.80.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        settle();
        click(shop, "Class");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        settle();
        assertTrue(texts(shop).toString(), texts(shop).contains(price("€8.80")));

        // Continuing with the required date still empty must keep the form on top and show the
        // field_required message instead of moving on.
        shop.findViewById(R.id.btn_continue).performClick();
        settle();
        assertTrue(texts(shop).contains(app.getString(R.string.field_required)));
        assertTrue(shown(shop) instanceof ProductFragment);
    }

    @Test
    public void theLocationFieldOpensThePickerWithThePlacesTheBackendFinds() throws Exception {
        TickeosActivity shop = openSyncedShop();
        click(shop, "Single tickets");
        click(shop, "Single ticket child");
        click(shop, "From");
        assertTrue(shown(shop) instanceof LocationFragment);
        EditText search = shown(shop).getView().findViewById(R.id.tickeos_edt_narrow);
        // two characters left of three ask the backend nothing
        search.setText("par");
        search.setText("pa");
        settle();
        assertFalse(texts(shop).contains("Paradeplatz\nMannheim"));
        search.setText("para");
        settle();
        ListView found = shown(shop).getView().findViewById(R.id.tickeos_list_candidates);
        assertTrue(texts(shop).contains("Paradeplatz\nMannheim"));
        // Clicks the Place row named Paradeplatz; adapter items that are not Places are passed
        // over by the instanceof check.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            Object place = found.getAdapter().getItem(i);
            if (place instanceof Place && "Paradeplatz".equals(((Place) place).getName())) {
                found.performItemClick(null, i, i);
            }
        }
        settle();
        // Picking a place closes the picker and returns to the form, which then shows the chosen
        // name.
        assertTrue(shown(shop) instanceof ProductFragment);
        List<String> form = texts(shop);
        assertTrue(form.toString(), form.contains("Travel date"));
        assertTrue(form.toString(), form.contains("Paradeplatz"));
    }

    @Test
    public void theExternalProductLoadsItsFormFromTheBackend() throws Exception {
        TickeosActivity shop = openSyncedShop();
        click(shop, "Extras");
        click(shop, "Bike day ticket");
        assertTrue(shown(shop) instanceof ExternalProductFragment);
        // Continue on the external product fetches its form from the backend and puts a
        // ProductFragment priced €3.00 on top.
        shop.findViewById(R.id.btn_continue).performClick();
        settle();
        assertTrue(shown(shop) instanceof ProductFragment);
        assertTrue(texts(shop).contains(price("€3.00")));

    }

    @Test
    public void aRelationProductInACategoryLoadsItsFormFromTheBackend() throws Exception {
        TickeosActivity shop = openSyncedShop();
        click(shop, "Extras");
        click(shop, "Bike rental");
        assertTrue(shown(shop) instanceof ProductFragment);
        assertTrue(texts(shop).toString(), texts(shop).contains("Travel date"));
    }

    @Test
    public void aVoucherCodeOpensItsProductAndAnUnknownOneIsRefused() throws Exception {
        TickeosActivity shop = openSyncedShop();
        // The voucher button is found by its resource string, so the test follows the label in
        // whatever language the resources give.
        click(shop, app.getString(R.string.button_product_voucher_button));
        assertTrue(shown(shop) instanceof ProductVoucherFragment);
        EditText code = shop.findViewById(R.id.tickeos_product_voucher_edittext);
        code.setText("NOPE");
        shop.findViewById(R.id.button_product_voucher_button_proceed).performClick();
        settle();
        // An unknown code keeps the voucher screen and shows an alert whose message names the
        // code.
        assertEquals("Unknown voucher code NOPE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The same field and button are reused; a known code opens its product form in place of
        // the voucher screen.
        code.setText("DAYFREE");
        shop.findViewById(R.id.button_product_voucher_button_proceed).performClick();
        settle();
        assertTrue(shown(shop) instanceof ProductFragment);
        assertTrue(texts(shop).contains("Passengers"));
    }

    @Test
    public void theCustomersCurrentTicketsShowOnTheDashboard() throws Exception {
        // Signing in before the shop opens lets the dashboard's ticket sync fetch the customer's
        // tickets.
        login();
        TickeosActivity shop = openSyncedShop();
        List<String> texts = texts(shop);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.tickeos_dashboard_headline_valid_tickets)));
        assertTrue(texts.contains("Day ticket"));
    }

    @Test
    public void theDashboardShowsTheCategoriesOnceTheProductSyncEnds() throws Exception {
        TickeosActivity shop = openShop();
        // Before the services run no category shows, so the one that appears afterwards can only
        // come from the product sync.
        assertFalse(texts(shop).contains("Single tickets"));
        runServices();
        assertTrue(texts(shop).contains("Single tickets"));
    }

    @Test
    public void theCartMenuCountsTheCartsProducts() throws Exception {
        login();
        TickeosActivity shop = openSyncedShop();
        click(shop, app.getString(R.string.button_product_voucher_button));
        ((EditText) shop.findViewById(R.id.tickeos_product_voucher_edittext)).setText("DAYFREE");
        shop.findViewById(R.id.button_product_voucher_button_proceed).performClick();
        settle();
        // Rebuilding the menu after settle lets the cart entry pick up the product the voucher
        // added.
        shop.invalidateOptionsMenu();
        settle();
        assertNotNull(shop.findViewById(R.id.tickeos_menu_item_cart_quantity));
    }

    @Test
    public void theListsShowTodayAsTheirLastUpdate() throws Exception {
        login();
        TickeosActivity shop = openSyncedShop();
        click(shop, "Single tickets");
        // Day, month and four-digit year with dots; the same date is passed three times because
        // each %t conversion takes its own argument.
        String today = String.format(Locale.getDefault(), "%td.%tm.%tY", new Date(), new Date(), new Date());
        assertTrue(texts(shop).toString(), texts(shop).toString().contains(app.getString(R.string.last_updated_at) + " " + today));
        // The last ticket sync must lie within a minute of now, proving the sync ran during this
        // test.
        assertTrue(Math.abs(TickeosLibrary.getLastTicketSyncDate(app) - System.currentTimeMillis()) < 60000);
        assertTrue(TickeosLibrary.hasSyncedTickets());
    }

    @Test
    public void eachProductOpenedFromTripDetailsGetsItsLivePrice() throws Exception {
        // Saving the timetable tab makes the launcher open on the trip search instead of the shop.
        AppSettings.getInstance().setCurrentTab("timetable");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        runServices();
        // Two rounds prove that the product opened the second time also gets its live price, not
        // only the first.
        for (int run = 0; run < 2; run++) {
            ((EditText) main.findViewById(R.id.trip_origin)).setText("Paradeplatz");
            ((EditText) main.findViewById(R.id.trip_destination)).setText("Bismarckplatz");
            main.findViewById(R.id.trip_search).performClick();
            // A null previous accepts any list with a row, here the trip results.
            RecyclerView trips = waitForRows(main, null, 1);
            trips.findViewHolderForAdapterPosition(0).itemView.performClick();
            RecyclerView details = waitForRows(main, trips, 1);
            // The first adapter of the concatenated list holds the legs; waiting for legs + 1 rows
            // makes sure the row just after them, at position legs, exists before it is clicked.
            int legs = ((ConcatAdapter) details.getAdapter()).getAdapters().get(0).getItemCount();
            details = waitForRows(main, trips, legs + 1);
            details.findViewHolderForAdapterPosition(legs).itemView.performClick();
            // The row click starts the shop for a result; its intent is replayed into a
            // TickeosActivity of its own.
            Intent product = shadowOf(main).getNextStartedActivityForResult().intent;
            ActivityController<TickeosActivity> shop = Robolectric.buildActivity(TickeosActivity.class, product).setup();
            settle();
            assertTrue(texts(shop.get()).contains(price("€2.90")));
            shop.get().onBackPressed();
            // The shop is taken through pause, stop and destroy so no live activity remains for
            // the second round.
            shop.pause().stop().destroy();
            // Two back presses on the main activity unwind the screens that the search and the row
            // click opened, before the next round types into the search fields again.
            main.onBackPressed();
            main.onBackPressed();
            settle();
        }
    }
}
