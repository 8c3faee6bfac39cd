package de.rendavia.mticket.googlepay;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.rendavia.mticket.common.LogCat;

/**
 * Stand-in for Google Pay, a payment service that this project does not rebuild: it gives the
 * payment data for a payment field, and as Google Pay is not here there is never any (unpaid).
 */
public final class GooglePayHelper {

    private GooglePayHelper() {
    }

    public static JsonElement requestPaymentData() {
        LogCat.e("GooglePayHelper", "requestPaymentData: Google Pay not available on this build");
        return JsonNull.INSTANCE;
    }
}
