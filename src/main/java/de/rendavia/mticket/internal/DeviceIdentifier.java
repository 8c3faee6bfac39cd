package de.rendavia.mticket.internal;

/**
 * What the device's build of the app offers.
 */
public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    /**
     * True when the class (e.g. an optional library's activity) is in the app.
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
