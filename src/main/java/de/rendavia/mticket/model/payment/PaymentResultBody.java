/*
 * Carries a payment method id and its parameter strings between screens, and reads the "done_url"
 * parameter as a Uri. Both constructors end in the two-argument one, which copies the given map
 * into a new HashMap. Parcelling writes the id and then the map, and CREATOR reads them back in
 * that order.
 */
package de.rendavia.mticket.model.payment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the request that adds a payment method: its id and the parameter values.
 */
public class PaymentResultBody implements Parcelable {
    private final String payment_method_id;
    private final HashMap<String, String> parameters;

    public PaymentResultBody(String paymentMethodId) {
        this(paymentMethodId, new HashMap<String, String>());
    }

    public PaymentResultBody(String paymentMethodId, Map<String, String> parameters) {
        this.payment_method_id = paymentMethodId;
        // The copy keeps later changes to the caller's map out of this body and gives
        // writeToParcel a HashMap it can write as a Serializable.
        this.parameters = new HashMap<>(parameters);
    }

    public String getPaymentMethodId() {
        return payment_method_id;
    }

    /**
     * The done URL the provider's page returns to, or null when the body has none.
     */
    public Uri getUri() {
        String doneUrl = parameters.get("done_url");
        // A missing "done_url" key yields null rather than an empty Uri.
        return doneUrl != null ? Uri.parse(doneUrl) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel, which reads the id first and then the map.
        dest.writeString(payment_method_id);
        dest.writeSerializable(parameters);
    }

    /**
     * readSerializable returns a plain Serializable, so the cast to the map type is unchecked.
     */
    @SuppressWarnings("unchecked")
    public static final Creator<PaymentResultBody> CREATOR = new Creator<PaymentResultBody>() {
        @Override
        public PaymentResultBody createFromParcel(Parcel in) {
            return new PaymentResultBody(in.readString(), (HashMap<String, String>) in.readSerializable());
        }

        @Override
        public PaymentResultBody[] newArray(int size) {
            return new PaymentResultBody[size];
        }
    };
}
