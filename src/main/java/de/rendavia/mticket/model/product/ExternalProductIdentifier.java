/*
 * Holds a relation product's reference, path and service as one immutable value that can be
 * compared, hashed, printed and parcelled. Any of the three may be null: equals and hashCode go
 * through Objects, and the parcel writes and reads each as a string.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.TICKeosMobileShopRelationProduct;

import java.util.Objects;

/**
 * Names a product that a relation (an external system the backend connects) sells: the relation's
 * reference, the product's path there and the service that sells it.
 */
public final class ExternalProductIdentifier implements Parcelable {
    private final String ref;
    private final String path;
    private final String service;

    public ExternalProductIdentifier(String ref, String path, String service) {
        this.ref = ref;
        this.path = path;
        this.service = service;
    }

    /**
     * Takes the three values from the relation product's TMS getters, in the same order as the
     * main constructor's parameters.
     */
    public ExternalProductIdentifier(TICKeosMobileShopRelationProduct relationProduct) {
        this(relationProduct.getTMSReference(), relationProduct.getTMSPath(), relationProduct.getTMSService());
    }

    public String getRef() {
        return ref;
    }

    public String getPath() {
        return path;
    }

    public String getService() {
        return service;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. The class is final, so no
        // subclass can make the comparison one-sided.
        if (!(o instanceof ExternalProductIdentifier)) {
            return false;
        }
        ExternalProductIdentifier other = (ExternalProductIdentifier) o;
        return Objects.equals(ref, other.ref) && Objects.equals(path, other.path) && Objects.equals(service, other.service);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal identifiers land in the same
        // hash bucket and work as map or set keys.
        return Objects.hash(ref, path, service);
    }

    @Override
    public String toString() {
        return "ExternalProductIdentifier{" + ref + ", " + path + ", " + service + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the order createFromParcel must read them in.
        dest.writeString(ref);
        dest.writeString(path);
        dest.writeString(service);
    }

    public static final Creator<ExternalProductIdentifier> CREATOR = new Creator<ExternalProductIdentifier>() {
        @Override
        public ExternalProductIdentifier createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill ref, path and
            // service in the order writeToParcel wrote them.
            return new ExternalProductIdentifier(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ExternalProductIdentifier[] newArray(int size) {
            return new ExternalProductIdentifier[size];
        }
    };
}
