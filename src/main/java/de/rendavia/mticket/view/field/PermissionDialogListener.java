/*
 * Reacts to the buttons of the location permission dialog built by
 * ViewTypeLocation.showPermissionDialog. Every click stores whether station geolocation is wanted;
 * startLocating reads this before locating. Positive either asks the host for the permission or
 * restarts locating, depending on allowRetry. Neutral opens the app settings, and negative does
 * nothing more.
 */
package de.rendavia.mticket.view.field;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import de.rendavia.mticket.buyticket.product.AppSettingsIntentFactory;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
    final ViewTypeLocation owner;
    final boolean allowRetry;

    PermissionDialogListener(@NonNull final ViewTypeLocation owner, final boolean allowRetry) {
        this.owner = owner;
        this.allowRetry = allowRetry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // one of the three buttons was clicked
        boolean booleanValue = false;
        // Positive and neutral both store true. Only negative stores false, after which
        // startLocating stops instead of locating.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            booleanValue = true;
        }
        // store the choice as shared preferences value
        MobileShopPrefs.putBoolean(owner.getContext(),
                MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, Boolean.valueOf(booleanValue));
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // allowRetry is true when the dialog was only asking consent while permission is
                // already held, so locating can start right away. It is false when the dialog
                // explained a missing permission, which must be requested first.
                if (!allowRetry) {
                    // request the permission through the host
                    owner.getFieldCallback().notifyFieldPermissionRequired(Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    // start locating again
                    owner.startLocating(true);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // open settings
                Intent intent = AppSettingsIntentFactory.createIntent(owner.getContext());
                // Request code 0 matches neither picker branch in
                // ViewTypeLocation.onActivityResult, so the result goes to the base class.
                owner.startActivityForResult(intent, 0);
                break;
            default:
                // just negative button left, so nothing to do here
                break;
        }
    }
}
