/*
 * Launches the main tab activity from the package's launcher intent, with stub hosts opened before
 * and closed after every test. The tests drive the drawer, settings, reports, maps and shop
 * screens. launch and clickTab both end with settle, so posted work and fragment transactions
 * finish before the assertions. downloadBundle loads the resource bundle and settles until the
 * cache reports offline, for at most ten rounds. Two tests change the sandbox: one instruments the
 * tabs package, and one uses native graphics.
 */
package de.allavan.uptrade.android.fahrinfo;

import static de.allavan.uptrade.android.fahrinfo.StubHosts.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.timetable.AppSettings;
import app.timetable.MultiValueView;
import app.timetable.ResourceCache;
import app.timetable.SettingsFragment;
import app.timetable.ShopView;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.BaseTabFragment;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabItem;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabRegistry;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.options.InfoOptionFragment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set up anew for each test; one test stops its timetable host to simulate a server that is
     * down.
     */
    private StubHosts hosts;

    @Before
    public void startStubs() throws Exception {
        hosts = new StubHosts(context);
    }

    @After
    public void stopStubs() {
        hosts.close();
    }

    /**
     * Builds and sets up the activity from the launcher intent, as a tap on the home screen would,
     * then settles.
     */
    private MainTabActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /**
     * Clears the cache's loading flag before load(), then settles at most ten times, stopping
     * early once isOffline() is true; callers check the result themselves.
     */
    private static void downloadBundle() {
        ResourceCache cache = ResourceCache.getInstance();
        cache.setLoading(false);
        cache.load();
        for (int i = 0; i < 10 && !cache.isOffline(); i++) {
            settle();
        }
    }

    private static void clickTab(MainTabActivity activity, String tag) {
        ListView drawer = activity.findViewById(R.id.drawer_listview);
        // Clicks every drawer row whose tag matches; with no match nothing is clicked but the
        // method still settles.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((TabItem) drawer.getAdapter().getItem(i)).tag.equals(tag)) {
                // No row view is passed; the position also serves as the item id.
                drawer.performItemClick(null, i, i);
            }
        }
        settle();
    }

    @Test
    public void drawerSwitchesTabsAndEachKeepsItsBackStack() {
        // With no stored tab, the launch falls back to the first registered tab.
        AppSettings.getInstance().setCurrentTab(null);
        MainTabActivity activity = launch();
        assertEquals(TabRegistry.getAllTabs().get(0).tag, activity.getCurrentTab());

        ListView drawer = activity.findViewById(R.id.drawer_listview);
        List<TabItem> listed = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            listed.add((TabItem) drawer.getAdapter().getItem(i));
        }
        // List equality checks that the drawer shows exactly the registry's tabs, in the same
        // order.
        assertEquals(TabRegistry.getAllTabs(), listed);

        clickTab(activity, "settings");
        BaseTabFragment settings = (BaseTabFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        // Pushes a child fragment onto the settings tab's own back stack.
        settings.addFragment(new Fragment(), "detail");
        settle();
        assertEquals(1, settings.getChildFragmentManager().getBackStackEntryCount());

        clickTab(activity, "reports");
        assertEquals("reports", activity.getCurrentTab());
        // Switching tabs detaches the settings fragment rather than removing it, so the same
        // instance comes back later with its back stack.
        assertTrue(settings.isDetached());
        clickTab(activity, "settings");
        assertSame(settings, activity.getSupportFragmentManager().findFragmentByTag("settings"));
        assertEquals(1, settings.getChildFragmentManager().getBackStackEntryCount());
        assertEquals("settings", AppSettings.getInstance().getCurrentTab());

        // Back pops the current tab's child stack instead of leaving the tab.
        activity.onBackPressed();
        settle();
        assertEquals(0, settings.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theLastTabOpensAgain() {
        // The stored tab decides which tab the launch opens.
        AppSettings.getInstance().setCurrentTab("reports");
        assertEquals("reports", launch().getCurrentTab());
    }

    @Test
    public void theStartOffersTheResourceBundleAndDownloadsIt() {
        launch();
        // The latest dialog is the download offer shown at start. Its positive button starts the
        // download, and the loop then settles up to ten times until the cache is offline.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals(context.getString(R.string.LoadingView_manifest_download_title),
                shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10 && !ResourceCache.getInstance().isOffline(); i++) {
            settle();
        }
        assertTrue(ResourceCache.getInstance().isOffline());
        // After the download, an image from the bundle can be read from the cache.
        assertNotNull(ResourceCache.getInstance().getBitmap("icons/menu/navigation-drawer-image"));
    }

    @Test
    public void theShopTabOpensTheDashboard() {
        // Opens the shop tab through the shared helper; the test only checks that a dashboard
        // fragment is among the fragments of the returned activity.
        TickeosActivity tickeos = StubHosts.openShopTab();
        boolean dashboard = false;
        for (Fragment f : tickeos.getSupportFragmentManager().getFragments()) {
            dashboard |= f instanceof DashboardFragment;
        }
        assertTrue(dashboard);
    }

    @Test
    public void theSearchSettingsOfferTheSharingProviders() {
        MainTabActivity activity = launch();
        clickTab(activity, "settings");
        ListView top = activity.findViewById(R.id.list_adjustments);
        // The first row of the top settings list opens the search settings in the tab's child
        // fragments.
        top.getAdapter().getView(0, null, top).performClick();
        settle();
        BaseTabFragment tab = (BaseTabFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        SettingsFragment search = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Keeps the last visible child that has arguments and casts it to SettingsFragment.
            search = f.isVisible() && f.getArguments() != null ? (SettingsFragment) f : search;
        }
        ListView group = search.getView().findViewById(R.id.list_adjustments);
        for (int i = 0; i < group.getAdapter().getCount(); i++) {
            // Clicks every multi-value row; the dialog read below is the latest one opened, and
            // its first entry must be car sharing.
            if (group.getAdapter().getItem(i) instanceof MultiValueView) {
                group.getAdapter().getView(i, null, group).performClick();
            }
        }
        AlertDialog providers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Car sharing", providers.getListView().getAdapter().getItem(0).toString());
    }

    /** Its own sandbox (a config of its own): TabRegistry reads the imprint feature once, when first loaded. */
    @Test
    @Config(instrumentedPackages = "de.allavan.uptrade.android.fahrinfo.activity.tabs")
    public void aDownloadedBundleShowsItsImprintTabOnTheNextStart() throws Exception {
        // Downloads the bundle in this process first, so its files are on the device for the
        // simulated restart.
        downloadBundle();
        // the next start of the process: a new cache and the bundle on the device
        Field instance = ResourceCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        MainTabActivity activity = launch();
        clickTab(activity, "imprint");
        assertEquals("imprint", activity.getCurrentTab());
        TextView imprint = activity.findViewById(R.id.tv_content);
        // The imprint text, passed as the failure message, must contain the word checked.
        assertTrue(imprint.getText().toString(), imprint.getText().toString().contains("Impressum"));
    }

    @Test
    public void aReportRefreshWithTheServerDownShowsItsFailure() {
        MainTabActivity activity = launch();
        clickTab(activity, "reports");
        // Stops the timetable host after launch, so only the refresh meets the dead server.
        hosts.timetable.stop();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        settle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // the server's no answer, not an unknown error
        assertEquals("Update failed with response code -1", shadowOf(error).getMessage().toString());
    }

    /** Native graphics, as on a device: the map's picture is decoded from the bundle's file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStationMapOfASearchedStopOpens() {
        // Downloads the bundle before launch, so the station map's file is there to decode.
        downloadBundle();
        MainTabActivity activity = launch();
        clickTab(activity, "timetable");
        ((EditText) activity.findViewById(R.id.trip_origin)).setText("Rohrbach");
        ((EditText) activity.findViewById(R.id.trip_destination)).setText("Bismarckplatz");
        activity.findViewById(R.id.trip_search).performClick();
        // The searched stop is what puts an entry in the maps tab.
        settle();

        clickTab(activity, "maps");
        RecyclerView maps = activity.findViewById(R.id.listview);
        // Measures and lays out the list, so its rows are bound and the single entry can be
        // clicked.
        maps.measure(0, 0);
        maps.layout(0, 0, 1000, 2000);
        assertEquals(1, maps.getAdapter().getItemCount());
        maps.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        ImageView map = activity.findViewById(R.id.imageview);
        // The image view holds a decoded bitmap.
        assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());
    }

    @Test
    public void theSettingsShopRowOpensTheOptionsScreen() {
        MainTabActivity activity = launch();
        clickTab(activity, "settings");
        ListView settings = activity.findViewById(R.id.list_adjustments);
        ShopView shop = null;
        // The last row that is a ShopView is kept.
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (settings.getAdapter().getItem(i) instanceof ShopView) {
                shop = (ShopView) settings.getAdapter().getItem(i);
            }
        }
        assertNotNull(shop);
        // Calls the row's click handler directly, with a null view.
        shop.onClick(null);

        Intent options = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the start, so the recorded intent is used to build and set up
        // the shop activity.
        TickeosActivity tickeos = Robolectric.buildActivity(TickeosActivity.class, options).setup().get();
        settle();
        InfoOptionFragment shown = null;
        for (Fragment f : tickeos.getSupportFragmentManager().getFragments()) {
            shown = f instanceof InfoOptionFragment ? (InfoOptionFragment) f : shown;
        }
        assertNotNull(shown);
        // The options screen's list has at least one entry.
        assertTrue(((ListView) shown.getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }
}
