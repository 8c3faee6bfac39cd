/*
 * Holds a titled list of payment methods and carries it through an Android Parcel. writeToParcel
 * writes the title, then a one-byte flag, then the list only when the flag is 0x01. The Parcel
 * constructor reads these back in the same order, so a null list stays null after the round trip.
 */
package de.rendavia.mticket.buyticket.payment;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.payment.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public final class PaymentGroup implements Parcelable {

    private String title = "";

    private List<PaymentMethod> payments = new ArrayList<>();

    public PaymentGroup() {
        super();
    }

    /**
     * A null title keeps the default empty string, so getTitle stays non-null for groups built
     * here.
     */
    public PaymentGroup(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    protected PaymentGroup(Parcel in) {
        title = in.readString();
        // The flag byte must be read before the list because writeToParcel writes it first; 0x00
        // means no list followed.
        if (in.readByte() == 0x01) {
            payments = new ArrayList<PaymentMethod>();
            in.readList(payments, PaymentMethod.class.getClassLoader());
        } else {
            payments = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<PaymentMethod> getPayments() {
        return payments;
    }

    /**
     * Null entries are skipped, so the list only ever gains non-null methods through this call.
     */
    public void addPayment(PaymentMethod payment) {
        if (payment != null) {
            payments.add(payment);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        if (payments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(payments);
        }
    }

    public static final Parcelable.Creator<PaymentGroup> CREATOR = new Parcelable.Creator<PaymentGroup>() {
        @Override
        public PaymentGroup createFromParcel(Parcel in) {
            return new PaymentGroup(in);
        }

        @Override
        public PaymentGroup[] newArray(int size) {
            return new PaymentGroup[size];
        }
    };
}
