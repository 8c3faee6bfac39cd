/*
 * Static helpers for payment methods: one turns a method's icon path into a Drawable read from a
 * library resource stream, the other fills a request parameter map according to which attributes
 * the method carries. The map is changed in place, and only the keys whose attribute is present
 * are written.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import de.rendavia.mticket.BrowserUris;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.attributes.AttributeUtils;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.googlepay.GooglePayHelper;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.payment.PaymentMethod;
import de.rendavia.mticket.model.product.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PaymentUtils {

    private static final String logTag = "e";

    // Helper class cannot be instantiated.
    private PaymentUtils() {
    }

    /**
     * Returns null when the method has no icon path or no stream can be opened; a failure to close
     * the stream is only logged, and the decoded drawable is still returned.
     */
    public static Drawable loadPaymentIcon(final PaymentMethod paymentItem, final Context context) {
        final String path = paymentItem.getIconPath();
        if (path == null) {
            return null;
        }

        Drawable drawable = null;
        InputStream stream = TickeosLibraryManager.openResourceStream(context, path);
        if (stream != null) {
            drawable = Drawable.createFromStream(stream, null);

            try {
                stream.close();
            } catch (IOException e) {
                LogCat.e(logTag, "IOException: " + e.getMessage());
            }
        }
        return drawable;
    }

    /**
     * The activity is checked first, so a null activity throws IllegalArgumentException even when
     * paymentItem is null; a null paymentItem then leaves the map untouched.
     */
    public static void addPaymentParameters(TickeosActivity activity,
            PaymentMethod paymentItem,
            Map<String, String> parameter) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        if (paymentItem == null) {
            return; // nothing to do
        }
        // PARAM done_url and cancel_url
        final Attribute doneUrl = AttributeUtils.findAttribute(paymentItem.getAttributes(), "done_url");
        final Attribute cancelUrl = AttributeUtils.findAttribute(paymentItem.getAttributes(), "cancel_url");

        // One URI pair is generated and shared, so done_url and cancel_url come from the same
        // generateUriPair call; no pair is generated when neither attribute exists.
        if (doneUrl != null || cancelUrl != null) {
            BrowserUris browserUris = activity.generateUriPair();
            if (doneUrl != null) {
                parameter.put("done_url", browserUris.getDoneUri().toString());
            }
            if (cancelUrl != null) {
                parameter.put("cancel_url", browserUris.getCancelUri().toString());
            }
        }

        // Add PARAM magnes_guid for magnes payment
        final Attribute magnesGuid = AttributeUtils.findAttribute(paymentItem.getAttributes(), "magnes_guid");
        // Only the presence of the key is recorded here; the value put is null.
        if (magnesGuid != null) {
            parameter.put("magnes_guid", null);
        }

        // Add PARAM google_pay_payment_data for google Pay payment
        final Attribute googlePayPaymentData = AttributeUtils.findAttribute(paymentItem.getAttributes(), "google_pay_payment_data");
        // Payment data is requested from the Google Pay helper, and the JSON is added only when
        // the element is neither null nor JsonNull.
        if (googlePayPaymentData != null) {
            GooglePayHelper.requestPaymentData();
            JsonElement paymentDataJsonElement = JsonNull.INSTANCE;
            if (paymentDataJsonElement != null && !paymentDataJsonElement.isJsonNull()) {
                parameter.put("google_pay_payment_data", GsonProvider.getGson().toJson(paymentDataJsonElement));
            }
        }
    }

}
