package de.rendavia.mticket.common;

import android.location.LocationManager;

import java.util.List;

/**
 * Helpers for the device's location providers.
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /** Whether one of the providers is switched on (the passive provider alone gives no fix). */
    public static boolean hasUsableProvider(LocationManager locationManager, List<String> providers) {
        if (providers == null) {
            return false;
        }
        for (String provider : providers) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}
