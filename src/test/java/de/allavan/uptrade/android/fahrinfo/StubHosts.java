package de.allavan.uptrade.android.fahrinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.timetable.AppPreferences;
import app.timetable.DefaultConfig;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.MainTabActivity;
import de.allavan.uptrade.android.fahrinfo.activity.tabs.TabItem;
import de.allavan.uptrade.android.fahrinfo.rnv.R;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import stubs.resources.ResourceServer;
import stubs.shop.ShopStub;
import stubs.timetable.TimetableServer;

/**
 * Starts the three stand-ins and points the app at them through the settings the app reads (the host's part);
 * its static steps drive the app from the launcher as the tests of its jobs share them.
 */
public final class StubHosts implements Closeable {

    public final TimetableServer timetable;
    public final ResourceServer resources;
    public final ShopStub shop;

    public StubHosts(Context context) throws Exception {
        timetable = TimetableServer.start();
        resources = ResourceServer.start();
        shop = ShopStub.start(0);
        context.getSharedPreferences(DefaultConfig.getProfileName(), 0).edit()
                .putString(AppPreferences.KEY_SERVER_URL, timetable.getUrl())
                .putString(AppPreferences.KEY_RESOURCE_HOSTS, resources.getHost())
                .commit();
        HttpsURLConnection.setDefaultSSLSocketFactory(resources.trustingSocketFactory());
        TickeosLibrary.updateBackend(context, "rnv-live", shop.getServerUrl(), "rnv-app");
    }

    /** Runs the services the app started, one after the other, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Service service = Robolectric.buildService(type, started).create().get();
            if (service instanceof IntentService) {
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, started);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background work run for a second. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits, the looper's clock moving with the time, until the activity shows a list (id listview)
     * other than previous with at least min rows, and lays it out.
     */
    public static RecyclerView waitForRows(Activity activity, RecyclerView previous, int min) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = activity.findViewById(R.id.listview);
            if (list != null && list != previous && list.getAdapter() != null && list.getAdapter().getItemCount() >= min) {
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no rows");
    }

    /** The shown text view below view (itself included) whose text is text, null if there is none. */
    public static TextView withText(View view, CharSequence text) {
        if (view instanceof TextView && view.isShown() && text.toString().equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible views of the type below view (itself included), in layout order. */
    public static <T extends View> List<T> shown(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the visible text views below view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : shown(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The launcher, then the drawer's tickets tab: the shop's activity that it starts, set up. */
    public static TickeosActivity openShopTab() {
        Application app = RuntimeEnvironment.getApplication();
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
        return Robolectric.buildActivity(TickeosActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Override
    public void close() {
        timetable.stop();
        resources.stop();
        shop.stop();
    }
}
