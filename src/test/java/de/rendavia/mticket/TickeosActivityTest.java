/*
 * Robolectric tests that drive the shop library through its public entry points and check the
 * screens, dialogs, ticket storage and home-screen widget these produce. Most tests run under
 * EosApplication with a StubHosts instance open for the whole test. They log in, open the
 * dashboard, then settle the main looper and run started services so that queued work has finished
 * before asserting. State outlives a single test in two places, the static JobIntentService
 * enqueuer map and the ticket database, so a @Before hook clears the first and an @After hook
 * deletes the stored tickets.
 */
package de.rendavia.mticket;

import static de.allavan.uptrade.android.fahrinfo.StubHosts.openShopTab;
import static de.allavan.uptrade.android.fahrinfo.StubHosts.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.timetable.R;
import de.allavan.uptrade.android.core.EosApplication;
import de.allavan.uptrade.android.fahrinfo.StubHosts;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.overview.TICKeosOverviewListFragment;
import de.rendavia.mticket.services.widget.BaseAppWidgetProvider;
import de.rendavia.mticket.services.widget.ProductsAppWidgetProvider;
import de.rendavia.mticket.services.widget.ProductsWidgetUpdateService;
import de.rendavia.mticket.services.widget.WidgetRemoteViewsService;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.sharedprefs.MobileShopSession;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.view.animation.TicketStateView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TickeosActivityTest {

    @Test
    public void theProductListActionOpensTheProductListScreenAndBackLeavesTheShop() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The call returns the request code it started the screen with, so equality with the
        // library's code shows the screen was launched for a result.
        assertEquals(TickeosLibrary.LIBRARY_REQUEST_CODE, TickeosLibrary.showProductListScreen(host, true));
        Intent started = shadowOf(host).getNextStartedActivity();

        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class, started);
        // The theme is set on the not yet created activity because setup runs onCreate, which
        // already inflates views with it.
        controller.get().setTheme(R.style.AppTheme);
        TickeosActivity activity = controller.setup().get();
        // Idling runs the main-looper work queued during setup, so the fragment is attached before
        // it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProductListPagerFragment"));
        // Back on this first screen must finish the whole activity rather than only leave a screen
        // inside it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** JobIntentService's work enqueuers hold the JobScheduler of the test that made them. */
    @Before
    public void forgetWorkEnqueuers() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** The database outlives the test: its tickets go. */
    @After
    public void forgetTickets() {
        // The table uses the shared provider instance, so it sees the rows the tests' syncs wrote;
        // the purchase ids are looked up for one backend first and then deleted for that same
        // backend.
        TicketMetaTable metas = new TicketMetaTable(context, DatabaseProvider.getInstance(context));
        metas.deleteByPurchaseIds(metas.getPurchaseIdsByBackend("rnv-live"), "rnv-live");
    }

    /** Runs the enqueued products widget job as the system runs a JobIntentService. */
    private void runProductsWidgetJob() throws Exception {
        // Robolectric's JobScheduler only records scheduled jobs, so the job is asserted pending,
        // cancelled so it is not left behind, and its work is run directly.
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(ProductsWidgetUpdateService.JOB_ID));
        scheduler.cancel(ProductsWidgetUpdateService.JOB_ID);
        // onHandleWork is not public, so it is reached by reflection on a service built with
        // buildService, whose create() has run onCreate first.
        Method handle = ProductsWidgetUpdateService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(ProductsWidgetUpdateService.class).create().get(), new Intent());
        // Lets the work the job posted to the main looper finish before callers assert.
        settle();
    }

    /** Signs anna@example.org in at the stand-in, as the login screen does. */
    private void login() {
        // The login request executes synchronously against StubHosts and its auth token goes
        // straight into the session; the trailing false is passed as is.
        MobileShopSession.login(context, "anna@example.org", LoginRequest.create(context,
                new LoginRequestBody("anna@example.org", "secret1")).execute().getData().getAuthToken(), false);
    }

    /** Launcher, drawer's tickets tab, the shop's dashboard; the services it starts have run. */
    private TickeosActivity openDashboard() throws Exception {
        // Logging in first makes the dashboard open signed in; running started services afterwards
        // completes the syncs that opening began.
        login();
        TickeosActivity shop = openShopTab();
        StubHosts.runStartedServices();
        return shop;
    }

    @Test
    @Config(application = EosApplication.class)
    public void aTicketTransferredToThisDeviceStaysInTheList() throws Exception {
        // try-with-resources closes StubHosts when the test ends, whether it passes or fails.
        try (StubHosts hosts = new StubHosts(context)) {
            TickeosActivity shop = openDashboard();
            TickeosLibrary.showTicketListScreen(shop);
            settle();
            // The loop keeps the last ticket whose purchase id is P-1002; meta stays null if none
            // is stored.
            BaseTicketMeta meta = null;
            for (BaseTicketMeta ticket : TickeosLibrary.getTickets(context)) {
                meta = "P-1002".equals(ticket.getPurchaseId()) ? ticket : meta;
            }
            // The stored ids are read right after the transfer settles and before the services it
            // started run.
            TickeosLibraryManager.transferTicket(shop, meta);
            settle();
            List<String> stored = new ArrayList<>();
            for (BaseTicketMeta ticket : TickeosLibrary.getTickets(context)) {
                stored.add(ticket.getPurchaseId());
            }
            StubHosts.runStartedServices();
            assertTrue(stored.toString(), stored.contains("P-1002"));
            // Exactly two stored tickets means the transferred one is neither missing nor stored
            // twice.
            assertEquals(2, stored.size());
        }
    }

    @Test
    @Config(application = EosApplication.class)
    public void aTicketOpensWithTheWeekColourAndItsStateInTheHeaderStyle() throws Exception {
        try (StubHosts hosts = new StubHosts(context)) {
            TickeosActivity shop = openDashboard();
            TickeosLibrary.showTicket(shop, "P-1001");
            // The intent the library started from the shop is replayed to build the ticket screen.
            TickeosTicketActivity ticket = Robolectric.buildActivity(TickeosTicketActivity.class,
                    shadowOf(shop).getNextStartedActivity()).setup().get();
            settle();
            // The first WebView under the decor view is taken; its last loaded HTML must set the
            // body background to a six-digit hex colour, such as body{background:#a1b2c3;.
            String page = shadowOf(StubHosts.shown(ticket.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.matches("(?s).*body\\{background:#[0-9a-f]{6};.*"));
            TicketStateView state = StubHosts.shown(ticket.getWindow().getDecorView(), TicketStateView.class).get(0);
            assertEquals("GUELTIG", state.getText().toString());
            // The cast fails unless the state view's background is a ColorDrawable, and its colour
            // must equal this exact ARGB value.
            assertEquals(0xff2e7d32, ((ColorDrawable) state.getBackground()).getColor());

            // a ticket that a sync removed after it was listed closes its screen
            ActivityController<TickeosTicketActivity> removed = Robolectric.buildActivity(TickeosTicketActivity.class,
                    new Intent(shop, TickeosTicketActivity.class).putExtra("ticket", "P-0000")).create();
            // Only create() runs: for a purchase id that is not stored, the screen must already be
            // finishing after onCreate, and destroy releases it.
            assertTrue(removed.get().isFinishing());
            removed.destroy();
        }
    }

    @Test
    @Config(application = EosApplication.class)
    public void theTicketRowsShowTheirValidityDates() throws Exception {
        try (StubHosts hosts = new StubHosts(context)) {
            TickeosActivity shop = openDashboard();
            TickeosLibrary.showTicketListScreen(shop);
            settle();
            StubHosts.runStartedServices();
            // findViewById returns the first validity view in the hierarchy, i.e. the first row's.
            TextView validity = shop.findViewById(R.id.tickeos_row_ticket_validity);
            // The dates are fixed, each time may be any two-digit hour and minute, and whitespace
            // may trail; for example "Valid 16.12.25 08:15 – 01.01.00 23:59" matches.
            assertTrue(validity.getText().toString(),
                    validity.getText().toString().matches("Valid 16\\.12\\.25 \\d\\d:\\d\\d – 01\\.01\\.00 \\d\\d:\\d\\d\\s*"));
        }
    }

    @Test
    @Config(application = EosApplication.class)
    public void theDashboardShowsTheInlineMessageAndTheLaunchMessageOnlyUntilItIsClosed() throws Exception {
        try (StubHosts hosts = new StubHosts(context)) {
            TickeosActivity shop = openDashboard();
            assertTrue(StubHosts.texts(shop.getWindow().getDecorView()).contains("Welcome"));
            // The latest alert dialog must be the launch message, recognised by its title.
            AlertDialog launch = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New fares", shadowOf(launch).getTitle().toString());
            launch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Resetting clears Robolectric's record of dialogs, so a null latest dialog later
            // means none was shown after this point.
            ShadowAlertDialog.reset();

            // A second shop activity with the same intent must not show the launch message again,
            // so its closing has to be remembered beyond the first activity.
            Robolectric.buildActivity(TickeosActivity.class, shop.getIntent()).setup();
            StubHosts.runStartedServices();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    @Config(application = EosApplication.class)
    public void theOverviewListShowsTheTicketsAndTheWidgetItems() throws Exception {
        try (StubHosts hosts = new StubHosts(context)) {
            login();
            // A plain FragmentActivity hosts the overview fragment, so no shop screen is involved;
            // its theme is set before any fragment inflates.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.setTheme(R.style.AppTheme);
            TickeosLibrary.syncProducts(host, true);
            TickeosLibrary.syncTickets(host, true);
            // The services the two syncs started are run before the fragment is added, so it can
            // read the stored products and tickets.
            StubHosts.runStartedServices();
            // commitNow attaches the fragment synchronously, before the widget job runs and the
            // texts are read.
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TICKeosOverviewListFragment()).commitNow();
            runProductsWidgetJob();
            List<String> shown = StubHosts.texts(host.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains("Day ticket"));
            // the ticket and the top seller
            assertEquals(shown.toString(), 2, Collections.frequency(shown, "Single ticket adult"));
        }
    }

    @Test
    @Config(application = EosApplication.class)
    public void theProductsWidgetListsTheTopSellersAndATapOpensOne() throws Exception {
        try (StubHosts hosts = new StubHosts(context)) {
            TickeosLibrary.syncProducts(context, true);
            StubHosts.runStartedServices();
            // Robolectric's AppWidgetManager shadow creates a widget instance bound to this
            // provider and layout and returns its id.
            int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(ProductsAppWidgetProvider.class, R.layout.tickeos_widget);
            // Widget type 2 goes into both the update intent and the list intent below, so the job
            // and the row factory work on the same type.
            Intent update = new Intent(context, ProductsAppWidgetProvider.class)
                    .setAction(ProductsAppWidgetProvider.ACTION_UPDATE_WIDGET)
                    .putExtra(ProductsWidgetUpdateService.EXTRA_WIDGET_TYPE, 2);
            // onReceive is called directly instead of sending a broadcast; it must enqueue the job
            // that runProductsWidgetJob then asserts as pending.
            new ProductsAppWidgetProvider().onReceive(context, update);
            runProductsWidgetJob();

            Intent list = new Intent(context, WidgetRemoteViewsService.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    .putExtra(BaseAppWidgetProvider.EXTRA_WIDGET_TYPE, 2);
            WidgetRemoteViewsService service = Robolectric.buildService(WidgetRemoteViewsService.class, list).create().get();
            RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(list);
            // onCreate and then onDataSetChanged follow the order a widget host uses; the rows are
            // counted only after the data set has been loaded.
            rows.onCreate();
            rows.onDataSetChanged();
            assertEquals(1, rows.getCount());
            // apply inflates the RemoteViews into real views so the title can be read.
            View row = rows.getViewAt(0).apply(context, new FrameLayout(context));
            assertEquals("Single ticket adult", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

            Intent tap = new Intent(context, ProductsAppWidgetProvider.class).setAction(BaseAppWidgetProvider.ACTION_ITEM_CLICK);
            // RemoteViews keeps its actions in the private mActions list; the click response's
            // fill-in intent is merged into tap as a launcher would, and with flags 0 fillIn keeps
            // the action tap already has.
            for (Object action : (List<?>) ReflectionHelpers.getField(rows.getViewAt(0), "mActions")) {
                if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                    tap.fillIn((Intent) ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent"), 0);
                }
            }
            new ProductsAppWidgetProvider().onReceive(context, tap);
            // The started activity is recorded on the application's shadow, because the provider
            // starts it from the application context.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TickeosActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
