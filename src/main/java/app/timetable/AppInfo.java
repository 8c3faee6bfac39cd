package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.UUID;

/**
 * Facts about the installed app and the device, the hosts of the timetable server, and the
 * server's clock as learnt from its answers.
 */
public class AppInfo {

    private static final String PREFS = "app_info";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    private static AppInfo instance;

    private long serverTimeOffset = 0;
    private RequestQueue requestQueue;
    private String requestQueueUrl;

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public static String getVersionName() {
        EosApplication app = EosApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getLocale() {
        return LocaleHelper.getLocale(EosApplication.getInstance()).toString();
    }

    /**
     * Made once per installation and kept.
     */
    public final synchronized String getInstallationId() {
        SharedPreferences prefs = EosApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    /**
     * The hosts of the configured server address and the build's alternative hosts; made anew
     * when the address changes.
     */
    public final synchronized RequestQueue getRequestQueue() {
        String url = AppPreferences.getInstance().getConfig().getServiceConfig().getServerUrl();
        if (requestQueue == null || !url.equals(requestQueueUrl)) {
            String[] alt = ServiceConfig.ALT_HOSTS;
            String[] urls = new String[1 + (alt == null ? 0 : alt.length)];
            urls[0] = url;
            if (alt != null) {
                System.arraycopy(alt, 0, urls, 1, alt.length);
            }
            requestQueue = new RequestQueue(urls);
            requestQueueUrl = url;
        }
        return requestQueue;
    }

    public final void setServerTime(long serverTimeMillis) {
        serverTimeOffset = serverTimeMillis - System.currentTimeMillis();
    }

    /**
     * The device clock corrected by the offset of the server's last "Date".
     */
    public final long currentTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }
}
