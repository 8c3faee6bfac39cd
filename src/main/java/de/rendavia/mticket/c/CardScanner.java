/*
 * Connects card.io scanning to a payment form. startCardScan launches the scanner activity from a
 * fragment under a request code. handleScanResult takes the Intent that comes back and passes the
 * recognized card fields to a FieldHandler as one JSON object. checkCameraPermission is checked
 * before scanning and can request the camera permission, and showCameraPermissionDialog offers a
 * route to the app's system settings. Callers match the same request codes in their result
 * callbacks.
 */
package de.rendavia.mticket.c;

import app.timetable.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import de.rendavia.mticket.view.FieldHandler;


import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public final class CardScanner {
    public static void handleScanResult(Intent data, FieldHandler fieldHandler) {
        // A null Intent or a missing scan-result extra leaves card null, and readJson is then
        // never called.
        CreditCard card = data == null ? null : (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");
        if (card != null) {
            JsonObject metaJson = new JsonObject();
            JsonObject paymentMethodJson = new JsonObject();

            // Empty or absent values are left out, so readJson receives only the fields the
            // scanner actually recognized.
            if (card.cardNumber != null && card.cardNumber.length() > 0) {
                paymentMethodJson.addProperty("Pan", card.cardNumber);
            }
            if (card.cvv != null && card.cvv.length() > 0) {
                paymentMethodJson.addProperty("Cvv", card.cvv);
            }
            // card.io reports zero for an unread month or year, so zero means the field is
            // skipped.
            if (card.expiryMonth != 0) {
                paymentMethodJson.addProperty("Month", card.expiryMonth);
            }
            if (card.expiryYear != 0) {
                // Four-digit years are cut to two digits, so 2027 becomes 27; a year of 2000 or
                // less is passed on unchanged. This also changes the scanned CreditCard object
                // itself.
                if (card.expiryYear > 2000) {
                    card.expiryYear -= 2000;
                }
                paymentMethodJson.addProperty("Year", card.expiryYear);
            }
            // The result has the shape {"payment_method": {"Pan": ..., "Cvv": ..., "Month": ...,
            // "Year": ...}}, with only the fields that were present.
            metaJson.add("payment_method", paymentMethodJson);
            fieldHandler.readJson(metaJson);
        }
    }

    public static void startCardScan(Fragment fragment, int requestCode) {
        Intent scanIntent = new Intent(fragment.getContext(), CardIOActivity.class);
        // Expiry is required, while CVV and postal code are not asked for. Manual entry is
        // suppressed, the app theme is kept and the logo is hidden.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        fragment.startActivityForResult(scanIntent, requestCode);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it may start the system
     * prompt, but it still returns false, and the answer arrives later in the fragment's
     * onRequestPermissionsResult under requestCode.
     */
    public static boolean checkCameraPermission(Fragment fragment, int requestCode, boolean requestPermissionIfNeeded) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (requestPermissionIfNeeded) {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * "Yes" opens the app's system settings (to grant the camera) for a result under requestCode, and "No" only closes the
     * dialog.
     */
    public static void showCameraPermissionDialog(Activity activity, int requestCode) {
        new AlertDialog.Builder(activity).setMessage(R.string.tickeos_msg_permission_required_camera_cardio)
                .setNegativeButton(R.string.tickeos_no, new DismissClickListener())
                .setPositiveButton(R.string.tickeos_yes, new AppSettingsClickListener(activity, requestCode))
                .create().show();
    }
}
