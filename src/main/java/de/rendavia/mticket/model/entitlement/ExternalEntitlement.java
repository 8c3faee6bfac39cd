/*
 * Holds the blocks of the entitlement-link form and passes them through Android parcels as JSON:
 * writeToParcel turns the object into a Gson tree that ParcelJsonUtils writes, and CREATOR reads
 * that tree and rebuilds the object with Gson, so the fields reach the other side as Gson maps
 * them.
 */
package de.rendavia.mticket.model.entitlement;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.common.ParcelJsonUtils;
import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.List;

/**
 * The form for linking an external entitlement to the account.
 */
public class ExternalEntitlement implements Parcelable {
    private List<CustomerCredit> fields;

    public List<CustomerCredit> getFields() {
        // Returns null when no fields were sent, so callers must check before iterating.
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJsonUtils.writeJsonElement(GsonProvider.getGson().toJsonTree(this), dest);
    }

    public static final Creator<ExternalEntitlement> CREATOR = new Creator<ExternalEntitlement>() {
        @Override
        public ExternalEntitlement createFromParcel(Parcel in) {
            return GsonProvider.getGson().fromJson(ParcelJsonUtils.readJsonElement(in), ExternalEntitlement.class);
        }

        @Override
        public ExternalEntitlement[] newArray(int size) {
            return new ExternalEntitlement[size];
        }
    };
}
