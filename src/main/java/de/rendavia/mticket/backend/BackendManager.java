package de.rendavia.mticket.backend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.timetable.R;
import de.rendavia.mticket.common.GsonProvider;

/**
 * Knows the shop backends the app ships (res/raw/tickeos_backends.json) and which one is active.
 * The active backend's key is kept in shared preferences so that it survives a restart.
 */
public final class BackendManager {
    private static final String PREFS = "tickeos_backend";
    private static final String PREF_ACTIVE = "active_backend";

    private static Context appContext;
    private static List<Backend> backends;
    private static Backend activeBackend;

    private BackendManager() {
    }

    /** Loads the backend list once and restores the active backend. */
    public static synchronized void init(Context context) {
        if (backends != null) {
            return;
        }
        appContext = context.getApplicationContext();
        try (Reader reader = new InputStreamReader(
                appContext.getResources().openRawResource(R.raw.tickeos_backends), StandardCharsets.UTF_8)) {
            Backend[] list = GsonProvider.getGson().fromJson(reader, Backend[].class);
            List<Backend> loaded = new ArrayList<>();
            for (Backend backend : list) {
                loaded.add(backend);
            }
            backends = loaded;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend list unreadable", e);
        }
        sync();
    }

    /**
     * Re-reads the active backend from the preferences, so code running outside the library's
     * screens (widgets, services) sees the backend the user chose last.
     */
    public static synchronized void sync() {
        if (backends == null) {
            return;
        }
        String key = prefs().getString(PREF_ACTIVE, null);
        Backend stored = key != null ? getBackend(key) : null;
        activeBackend = stored != null ? stored : backends.get(0);
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<Backend> getBackends() {
        return backends;
    }

    public static Set<String> getBackendKeys() {
        Set<String> keys = new LinkedHashSet<>();
        for (Backend backend : backends) {
            keys.add(backend.getKey());
        }
        return keys;
    }

    public static boolean isValidBackendKey(String key) {
        return getBackend(key) != null;
    }

    public static Backend getBackend(String key) {
        for (Backend backend : backends) {
            if (backend.getKey().equals(key)) {
                return backend;
            }
        }
        return null;
    }

    /** The active backend. */
    public static Backend getInstance() {
        return activeBackend;
    }

    public static synchronized void setActiveBackend(Context context, Backend backend) {
        activeBackend = backend;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(PREF_ACTIVE, backend.getKey()).apply();
    }

    public static boolean isSingleBackend() {
        return backends.size() == 1;
    }

    public static boolean isOverviewEnabled() {
        return activeBackend.isOverviewEnabled();
    }

    /** Whether the web views hold session cookies of the active backend's server. */
    public static boolean hasValidSession() {
        return CookieManager.getInstance().getCookie(activeBackend.getBaseUrl()) != null;
    }

    /** Drops the web session (session cookies) of the backend's pages. */
    public static void clearSession() {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /** The dialog that lets the user pick a backend; the listener gets the index into getBackends(). */
    public static AlertDialog showBackendChoice(Context context, String title, DialogInterface.OnClickListener listener) {
        String[] names = new String[backends.size()];
        int checked = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = backends.get(i).getName();
            if (backends.get(i) == activeBackend) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
