package de.rendavia.mticket.googlepay;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.rendavia.mticket.common.LogCat;

/**
 * Google Pay payment data for a payment field. Google Pay is not part of this build, so there is
 * never any payment data.
 */
public final class GooglePayHelper {

    private GooglePayHelper() {
    }

    public static JsonElement requestPaymentData() {
        LogCat.e("GooglePayHelper", "requestPaymentData: Google Pay not available on this build");
        return JsonNull.INSTANCE;
    }
}
