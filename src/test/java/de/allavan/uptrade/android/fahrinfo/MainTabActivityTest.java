package de.allavan.uptrade.android.fahrinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.timetable.AppSettings;
import app.timetable.ResourceCache;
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
    private StubHosts hosts;

    @Before
    public void startStubs() throws Exception {
        hosts = new StubHosts(context);
    }

    @After
    public void stopStubs() {
        hosts.close();
    }

    private MainTabActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void clickTab(MainTabActivity activity, String tag) {
        ListView drawer = activity.findViewById(R.id.drawer_listview);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((TabItem) drawer.getAdapter().getItem(i)).tag.equals(tag)) {
                drawer.performItemClick(null, i, i);
            }
        }
        settle();
    }

    @Test
    public void drawerSwitchesTabsEachKeepsItsBackStackAndBackTwiceExits() {
        AppSettings.getInstance().setCurrentTab(null);
        MainTabActivity activity = launch();
        assertEquals(TabRegistry.getAllTabs().get(0).tag, activity.getCurrentTab());

        ListView drawer = activity.findViewById(R.id.drawer_listview);
        List<TabItem> listed = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            listed.add((TabItem) drawer.getAdapter().getItem(i));
        }
        assertEquals(TabRegistry.getAllTabs(), listed);

        clickTab(activity, "settings");
        BaseTabFragment settings = (BaseTabFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        settings.addFragment(new Fragment(), "detail");
        settle();
        assertEquals(1, settings.getChildFragmentManager().getBackStackEntryCount());

        clickTab(activity, "reports");
        assertEquals("reports", activity.getCurrentTab());
        assertTrue(settings.isDetached());
        clickTab(activity, "settings");
        assertSame(settings, activity.getSupportFragmentManager().findFragmentByTag("settings"));
        assertEquals(1, settings.getChildFragmentManager().getBackStackEntryCount());
        assertEquals("settings", AppSettings.getInstance().getCurrentTab());

        activity.onBackPressed();
        settle();
        assertEquals(0, settings.getChildFragmentManager().getBackStackEntryCount());
        SystemClock.sleep(3000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.double_back_click_info), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastTabOpensAgain() {
        AppSettings.getInstance().setCurrentTab("reports");
        assertEquals("reports", launch().getCurrentTab());
    }

    @Test
    public void theStartOffersTheResourceBundleAndDownloadsIt() {
        launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertEquals(context.getString(R.string.LoadingView_manifest_download_title),
                shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10 && !ResourceCache.getInstance().isOffline(); i++) {
            settle();
        }
        assertTrue(ResourceCache.getInstance().isOffline());
        assertNotNull(ResourceCache.getInstance().getBitmap("icons/menu/navigation-drawer-image"));
    }

    @Test
    public void theShopTabOpensTheDashboard() {
        MainTabActivity activity = launch();
        clickTab(activity, "mticket");
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TickeosActivity.class.getName(), shop.getComponent().getClassName());

        TickeosActivity tickeos = Robolectric.buildActivity(TickeosActivity.class, shop).setup().get();
        settle();
        boolean dashboard = false;
        for (Fragment f : tickeos.getSupportFragmentManager().getFragments()) {
            dashboard |= f instanceof DashboardFragment;
        }
        assertTrue(dashboard);
    }

    @Test
    public void theSettingsShopRowOpensTheOptionsScreen() {
        MainTabActivity activity = launch();
        clickTab(activity, "settings");
        ListView settings = activity.findViewById(R.id.list_adjustments);
        ShopView shop = null;
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (settings.getAdapter().getItem(i) instanceof ShopView) {
                shop = (ShopView) settings.getAdapter().getItem(i);
            }
        }
        assertNotNull(shop);
        shop.onClick(null);

        Intent options = shadowOf(activity).getNextStartedActivity();
        TickeosActivity tickeos = Robolectric.buildActivity(TickeosActivity.class, options).setup().get();
        settle();
        InfoOptionFragment shown = null;
        for (Fragment f : tickeos.getSupportFragmentManager().getFragments()) {
            shown = f instanceof InfoOptionFragment ? (InfoOptionFragment) f : shown;
        }
        assertNotNull(shown);
        assertTrue(((ListView) shown.getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }
}
