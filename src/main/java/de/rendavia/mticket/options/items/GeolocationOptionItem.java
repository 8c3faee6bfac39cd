/*
 * Provides the checkbox entry that enables station search by geolocation. The state is the
 * CHECKBOX_STATION_GEOLOCATION preference combined with the coarse-location permission. Unchecking
 * clears the preference. Checking on API level 23 or higher first requires the permission; without
 * it, a dialog offers the app settings or a permission request. Once the preference is stored, the
 * entry checks whether a GPS or network location provider is on and otherwise offers the system
 * location settings. The permission and GPS dialogs each send an error event to the tracker.
 */
package de.rendavia.mticket.options.items;

import app.timetable.R;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.buyticket.product.AppSettingsIntentFactory;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;
import de.rendavia.mticket.tracking.TrackerRegistry;


public class GeolocationOptionItem extends BaseOptionItem {

    private static final String TAG = GeolocationOptionItem.class.getSimpleName();
    /**
     * This field caches the result of the last update() call and starts as false.
     */
    private boolean mChecked;

    @Override
    public boolean isRequiredLicenceActive(final Backend backend) {
        // The entry counts as licensed exactly when the backend has geolocation enabled.
        return backend.isGeolocationEnabled();
    }

    @Override
    public void onAction(BaseOptionFragment optionFragment) {
        if (mChecked) {
            MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, false);
            optionFragment.refreshList();
        } else {
            // check permission to enable
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkLocationPermsission()) {
                    showPermissionDialog();
                    // Returning here leaves the preference and list unchanged until the dialog's
                    // listener acts.
                    return;
                }
            }
            // The preference is stored before the GPS check, so the checkbox stays on even when
            // the user then declines to enable location.
            MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true);
            optionFragment.refreshList();

            // check GPS
            checkGpsEnabled();
        }
    }

    private boolean checkLocationPermsission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkGpsEnabled() {
        if (!isProviderEnabled()) {
            showGpsDialog();
        }
    }

    /**
     * Either provider is enough; GPS off with network location on, for example, counts as enabled.
     */
    private boolean isProviderEnabled() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Ask user if permission is to be set.
     */
    private void showPermissionDialog() {
        // One listener serves all three buttons, and the which argument tells them apart.
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the Settings button and the Set button count as consent and store true at
                // once. update() still ANDs the permission, so the checkbox shows unchecked until
                // the permission is actually granted.
                final boolean permission = which != DialogInterface.BUTTON_NEGATIVE;
                if (permission) {
                    MobileShopPrefs.putBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true);
                }
                // The negative button falls through both cases and does nothing beyond closing the
                // dialog.
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        getContext().startActivity(AppSettingsIntentFactory.createIntent(getContext()));
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        // The option fragment performs the runtime request, so its result arrives
                        // at that fragment, not at this item.
                        getOptionFragment().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
                        break;
                }
            }
        };
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.tickeos_title_need_permission_location)
                .setMessage(R.string.tickeos_msg_permission_required_findlocationstation)
                .setNegativeButton(R.string.dialog_cancel, onClickListener)
                .setNeutralButton(R.string.dialog_settings, onClickListener)
                .setPositiveButton(R.string.dialog_set, onClickListener)
                .show();
        // The event is tracked as soon as the dialog is shown, whatever the user answers.
        TrackerRegistry.getInstance().trackErrorEvent("global", getContext().getString(R.string.tickeos_msg_permission_required_findlocationstation));
    }

    private void showGpsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The negative button has a null listener, so it only closes the dialog.
        builder.setTitle(R.string.dialog_gps_disabled_title)
                .setMessage(R.string.dialog_gps_disabled_msg)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
        TrackerRegistry.getInstance().trackErrorEvent("global", getContext().getString(R.string.dialog_gps_disabled_msg));
    }

    @Override
    public void update() {
        // The checkbox is checked only if the preference (default true) is set and the coarse
        // permission is granted; a fresh install without the permission therefore shows unchecked.
        mChecked = MobileShopPrefs.getBoolean(getContext(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true)
                && checkLocationPermsission();
    }

    @Override
    public int getCheckboxState() {
        return mChecked ? CHECK_CHECKED : CHECK_UNCHECKED;
    }
}
