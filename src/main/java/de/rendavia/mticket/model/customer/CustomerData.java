/*
 * Holds the customer-data blocks and the login flag, and moves them between Android components as
 * JSON: writeToParcel turns the object into a Gson tree that ParcelJsonUtils writes, and CREATOR
 * reads that tree back with Gson. The protected constructor lets subclasses fix both values, as
 * CustomerFieldConfig does with the flag false.
 */
package de.rendavia.mticket.model.customer;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * The customer's personal data as form blocks, and whether changing it needs a logged-in user.
 */
public class CustomerData implements Parcelable {
    private List<CustomerCredit> credits;
    private boolean auth_required;

    public CustomerData() {
    }

    protected CustomerData(List<CustomerCredit> credits, boolean authRequired) {
        this.credits = credits;
        this.auth_required = authRequired;
    }

    public List<CustomerCredit> getCredits() {
        return credits;
    }

    public boolean isAuthRequired() {
        return auth_required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises against the declared CustomerData type, so a subclass instance is written
        // with the same two fields and, read back through CREATOR, becomes a plain CustomerData.
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this, CustomerData.class), dest);
    }

    public static final Creator<CustomerData> CREATOR = new Creator<CustomerData>() {
        @Override
        public CustomerData createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), CustomerData.class);
        }

        @Override
        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };
}
