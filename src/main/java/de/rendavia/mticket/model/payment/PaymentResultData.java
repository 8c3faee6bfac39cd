package de.rendavia.mticket.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;

import java.util.List;

/**
 * An answer of the payment endpoints that carries the customer's payment methods as they are
 * after the change. Handed back to the payment list as the "payment.list" extra.
 */
public abstract class PaymentResultData implements Parcelable {
    private List<PaymentMethod> payment_methods;

    public List<PaymentMethod> getPaymentMethods() {
        return payment_methods;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the concrete class name, then the JSON tree of this answer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<PaymentResultData> CREATOR = new Creator<PaymentResultData>() {
        @Override
        public PaymentResultData createFromParcel(Parcel in) {
            String className = in.readString();
            try {
                Class<? extends PaymentResultData> type = Class.forName(className).asSubclass(PaymentResultData.class);
                return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PaymentResultData[] newArray(int size) {
            return new PaymentResultData[size];
        }
    };
}
