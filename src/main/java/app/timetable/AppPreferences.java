package app.timetable;

import android.content.SharedPreferences;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * Read access to the app's stored settings (the profile's shared preferences): service paths,
 * the server address and the refresh time, for example.
 */
public class AppPreferences {

    public static final String SERVICE_PATH = "StationMonitorPath";
    public static final String KEY_PERSONAL_TIMETABLE = "PersonalTimetablePath";
    public static final String KEY_KM_PERSONAL_TIMETABLE = "KmPersonalTimetablePath";
    public static final String KEY_POINT_VERIFICATION = "PointVerificationPath";
    public static final String KEY_REPORT_FOLDER = "ReportFolderPath";
    public static final String KEY_CRASH_REPORT = "CrashReportPath";
    public static final String SHOP_KEY = "ShopBackend";
    /** The timetable server's address, e.g. "https://api.service.example". */
    public static final String KEY_SERVER_URL = "ServerUrl";
    /** The resource-bundle hosts, comma-separated, e.g. "resources.timetable.example". */
    public static final String KEY_RESOURCE_HOSTS = "ResourceHosts";
    public static final String KEY_HIDDEN_PLACES = "HiddenPlaces";

    private static AppPreferences instance;

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return EosApplication.getInstance().getSharedPreferences(DefaultConfig.getProfileName(), 0);
    }

    /**
     * The stored value, or null when there is none.
     */
    public final Object get(String key) {
        return getPreferences().getAll().get(key);
    }

    public final Object getValue(String key) throws PreferenceException {
        Object value = get(key);
        if (value == null) {
            throw new PreferenceException("no value for " + key);
        }
        return value;
    }

    public final AppConfig getConfig() {
        return new AppConfig(get(KEY_HIDDEN_PLACES));
    }
}
