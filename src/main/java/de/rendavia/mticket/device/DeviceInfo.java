/*
 * Hands out one installation id: a random UUID made on first use, kept in private preferences and
 * cached in a static field for the rest of the process.
 */
package de.rendavia.mticket.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: made once and kept in the library's own preferences file.
 */
public final class DeviceInfo {
    private static final String PREFS = "tickeos_device";
    private static final String KEY_ID = "device_id";
    private static String deviceId;

    private DeviceInfo() {
    }

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // commit writes at once, before the id is returned; synchronized keeps two threads
                // from making two different ids.
                prefs.edit().putString(KEY_ID, deviceId).commit();
            }
        }
        return deviceId;
    }
}
