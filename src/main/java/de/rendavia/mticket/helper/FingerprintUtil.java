package de.rendavia.mticket.helper;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

/**
 * Whether a purchase may be confirmed with a fingerprint instead of the password.
 */
public final class FingerprintUtil {

    private FingerprintUtil() {
    }

    /**
     * True when the user has the option on (the default) and the device has a fingerprint enrolled.
     */
    public static boolean isFingerprintEnabled(Context context) {
        if (!MobileShopPrefs.getBoolean(context, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true)) {
            return false;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
