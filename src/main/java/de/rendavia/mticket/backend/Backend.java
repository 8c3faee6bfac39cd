package de.rendavia.mticket.backend;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * One shop backend as listed in res/raw/tickeos_backends.json: where it lives (server URL and
 * client key, a setting the host may change through TickeosLibrary.updateBackend), its secret and
 * time zone, and the features it offers.
 */
public class Backend {
    /** The version of this library's backend data; a change makes the stored products stale. */
    private static final String VERSION = "1.0.0";
    /** The backend API version this library speaks. */
    private static final String API_VERSION = "1";
    private static final String BUILD_TYPE = "release";

    private String key;
    private String name;
    private String environmentName;
    private String serverUrl;
    private String redirectUrl;
    private String clientKey;
    private String secret;
    private String timeZone;
    private String trackingPrefix;
    private String defaultTmsService;
    private String layoutBlockName;
    private String productLayoutName;
    private String ticketLayoutName;
    private long maxAgeMillis;
    private Set<String> features = new HashSet<>();

    public static String getVersion() {
        return VERSION;
    }

    public static String getApiVersion() {
        return API_VERSION;
    }

    public static String getBuildType() {
        return BUILD_TYPE;
    }

    /** The scheme the active backend is reached with (http, https). */
    public static String getProtocol() {
        return Uri.parse(BackendManager.getInstance().serverUrl).getScheme();
    }

    /** The TMS service that relation products of the active backend use when the host names none. */
    public static String getDefaultTmsService() {
        return BackendManager.getInstance().defaultTmsService;
    }

    /** The time zone of the active backend's server. */
    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone(BackendManager.getInstance().timeZone);
    }

    /** The prefix the active backend puts before every tracked event name. */
    public static String getPrefix() {
        return BackendManager.getInstance().trackingPrefix;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getBaseUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getHost() {
        return Uri.parse(serverUrl).getHost();
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getLayoutBlockName() {
        return layoutBlockName;
    }

    public String getProductLayoutName() {
        return productLayoutName;
    }

    public String getTicketLayoutName() {
        return ticketLayoutName;
    }

    /** How long a ticket signature stays acceptable without a fresh check. */
    public long getMaxAgeMillis() {
        return maxAgeMillis;
    }

    private boolean has(String feature) {
        return features.contains(feature);
    }

    public boolean isReadOnly() {
        return has("read_only");
    }

    public boolean isCartEnabled() {
        return has("cart");
    }

    public boolean isVoucherEnabled() {
        return has("voucher");
    }

    public boolean isCreditEnabled() {
        return has("credit");
    }

    public boolean isDirectSaleDisabled() {
        return has("no_direct_sale");
    }

    public boolean isAnonymousAllowed() {
        return has("anonymous");
    }

    public boolean hasDashboard() {
        return has("dashboard");
    }

    public boolean isOverviewEnabled() {
        return has("overview");
    }

    public boolean isPaymentEnabled() {
        return has("payment");
    }

    public boolean isSetDefaultSupported() {
        return has("default_payment");
    }

    public boolean supportsReceipts() {
        return has("receipts");
    }

    public boolean isCredentialsEnabled() {
        return has("credentials");
    }

    public boolean isPasswordResetEnabled() {
        return has("password_reset");
    }

    public boolean isGeolocationEnabled() {
        return has("geolocation");
    }

    public boolean isJourneyPlannerEnabled() {
        return has("journey_planner");
    }

    public boolean isGroupingEnabled() {
        return has("grouping");
    }

    public boolean isSortingEnabled() {
        return has("sorting");
    }

    public boolean isBarcodeScanEnabled() {
        return has("barcode_scan");
    }

    public boolean isCardScanSupported() {
        return has("card_scan");
    }

    /** Whether web views refuse pages with certificate errors (after asking the user). */
    public boolean isSslErrorCheckEnabled() {
        return has("ssl_error_check");
    }
}
