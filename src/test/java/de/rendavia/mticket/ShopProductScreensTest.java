package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.timetable.AppSettings;
import de.allavan.uptrade.android.fahrinfo.StubHosts;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabItem;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;

/**
 * The shop's product screens from the start: the drawer's tickets tab opens the dashboard, the services the app
 * starts run as the system would, against the in-process stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopProductScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubHosts hosts;

    @Before
    public void startStubs() throws Exception {
        hosts = new StubHosts(app);
    }

    @After
    public void stopStubs() {
        hosts.close();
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

    /** Runs the services the app started, as the system would. */
    private void runServices() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (ManifestSyncService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(ManifestSyncService.class, service).create().handleIntent();
            }
        }
        settle();
    }

    /** The launcher, the drawer's tickets tab, then the shop's dashboard; the product sync ends after it opened. */
    private TickeosActivity openShop() {
        AppSettings.getInstance().setCurrentTab(null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        ListView drawer = main.findViewById(R.id.drawer_listview);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((TabItem) drawer.getAdapter().getItem(i)).tag.equals("mticket")) {
                drawer.performItemClick(null, i, i);
            }
        }
        settle();
        Intent shop = shadowOf(main).getNextStartedActivityForResult().intent;
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class, shop).setup().get();
        settle();
        System.out.println("BEFORE " + texts(activity));
        runServices();
        return activity;
    }

    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static List<String> texts(TickeosActivity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void explore() {
        TickeosActivity shop = openShop();
        System.out.println("DASH " + texts(shop));
        click(shop.getWindow().getDecorView(), "Single tickets");
        System.out.println("LIST " + texts(shop));
        click(shop.getWindow().getDecorView(), "Single ticket adult");
        System.out.println("PRODUCT " + texts(shop));
    }
}
