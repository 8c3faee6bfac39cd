package de.allavan.uptrade.android.fahrinfo;

import android.content.Context;

import java.io.Closeable;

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

    @Override
    public void close() {
        timetable.stop();
        resources.stop();
        shop.stop();
    }
}
