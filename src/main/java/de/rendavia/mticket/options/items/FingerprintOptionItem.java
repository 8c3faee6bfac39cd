/*
 * Provides the checkbox entry for fingerprint confirmation. The entry is visible only when the
 * user is logged in with a user/password or authorization session. The checkbox state lives in the
 * shared preference CHECKBOX_FINGERPRINT_CONFIRMATION, which update() copies into mChecked.
 * Therefore update() must run before getCheckboxState or onAction give a current answer.
 */
package de.rendavia.mticket.options.items;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopAuthType;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.sharedprefs.MobileShopSession;

public class FingerprintOptionItem extends BaseOptionItem {
    /**
     * This field caches the preference value from the last update() call and starts as false.
     */
    private boolean mChecked;

    @Override
    public boolean isVisible(final MobileShopAuthType sessionAuthType) {
        // Both the stored login flag and a matching auth type are required; a TCONNECT session,
        // for example, hides the entry.
        return MobileShopSession.isLoggedIn(getContext())
                && (sessionAuthType == MobileShopAuthType.USER_PASSWORD || sessionAuthType == MobileShopAuthType.AUTHORIZATION);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isRequiredLicenceActive(final Backend backend) {
        // From API level 28 the check uses the biometric permission, and from API level 23 up to
        // 27 it uses the fingerprint permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasfingerprintPermission;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                hasfingerprintPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_BIOMETRIC);
            } else {
                hasfingerprintPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT);
            }

            if (hasfingerprintPermission == PackageManager.PERMISSION_GRANTED) {
                // the fingerprint option is always reported as inactive
                FingerprintManagerCompat.from(getContext());
            }
            return false;
        }
        return false;
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        // Unchecking only stores false and refreshes the list. Checking is delegated to the
        // fragment's enableFingerprint, which decides whether the preference gets set.
        if (mChecked) {
            MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false);
            optionFragment.refreshList();
        } else {
            optionFragment.enableFingerprint();
        }
    }

    @Override
    public void update() {
        // A missing preference counts as true, so on first use the checkbox appears checked.
        mChecked = MobileShopPrefs.getBoolean(getContext(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true);
    }

    @Override
    public int getCheckboxState() {
        return mChecked ? CHECK_CHECKED : CHECK_UNCHECKED;
    }
}
