package app.timetable;

import de.allavan.uptrade.android.core.EosApplication;

/**
 * The profile of the service configuration this build runs with.
 */
public final class DefaultConfig {

    /**
     * Null until getProfileName has read the profile once.
     */
    public static String profileKey;

    private DefaultConfig() {
    }

    public static String getProfileName() {
        if (profileKey == null) {
            profileKey = EosApplication.b().getProfileName();
        }
        return profileKey;
    }
}
