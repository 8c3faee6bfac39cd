package de.allavan.uptrade.android.fahrinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.lang.reflect.Method;

import javax.net.ssl.HttpsURLConnection;

import app.timetable.AppPreferences;
import app.timetable.DefaultConfig;
import de.rendavia.mticket.TickeosLibrary;
import stubs.resources.ResourceServer;
import stubs.shop.ShopStub;
import stubs.timetable.TimetableServer;

/**
 * Starts the three stand-ins and points the app at them through the settings the app reads (the host's part).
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

    @Override
    public void close() {
        timetable.stop();
        resources.stop();
        shop.stop();
    }
}
