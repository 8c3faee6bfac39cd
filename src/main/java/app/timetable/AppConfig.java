package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's configuration: its service configuration and the places that departure rows leave out
 * (the preference "HiddenPlaces", a comma-separated list).
 */
public class AppConfig implements DepartureConfig {

    private final Set<String> hiddenPlaces = new HashSet<>();

    AppConfig(Object hiddenPlaces) {
        if (hiddenPlaces instanceof String) {
            for (String place : ((String) hiddenPlaces).split(",")) {
                this.hiddenPlaces.add(place.trim());
            }
        }
    }

    public final ServiceConfig getServiceConfig() {
        return EosApplication.b();
    }

    @Override
    public final boolean isHiddenPlace(String place) {
        return hiddenPlaces.contains(place);
    }
}
