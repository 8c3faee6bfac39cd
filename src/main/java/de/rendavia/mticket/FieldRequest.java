/*
 * Pairs a FormField with an integer code and carries the pair across Android Parcels. Equality and
 * hashing cover both values, so two requests for the same field and code compare equal and hash
 * alike.
 */
package de.rendavia.mticket;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.view.FormField;

public final class FieldRequest implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<FieldRequest> CREATOR = new FieldRequestCreator();
    private final int code;
    private final FormField ident;

    static final class FieldRequestCreator implements Creator<FieldRequest> {
        FieldRequestCreator() {
        }

        @Override
        public final FieldRequest createFromParcel(Parcel parcel) {
            return new FieldRequest(parcel);
        }

        @Override
        public final FieldRequest[] newArray(int i) {
            return new FieldRequest[i];
        }
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so the contents bitmask is 0.
        return 0;
    }

    public FieldRequest(FormField formField, int i) {
        this.ident = formField;
        this.code = i;
    }

    public final FormField getIdent() {
        return this.ident;
    }

    public final int getCode() {
        return this.code;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FieldRequest{ident=");
        sb.append(this.ident);
        sb.append(" code=");
        sb.append(this.code);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        // Example: code 5 with a null field gives (5 + 31) * 31 + 0 = 1116. A null field adds 0,
        // which fits equals treating two null fields as equal.
        return ((this.code + 31) * 31) + (this.ident == null ? 0 : this.ident.hashCode());
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FieldRequest fieldRequest = (FieldRequest) obj;
        if (this.code != fieldRequest.code) {
            return false;
        }
        if (this.ident == null) {
            if (fieldRequest.ident != null) {
                z = false;
            }
            return z;
        } else if (!this.ident.equals(fieldRequest.ident)) {
            return false;
        } else {
            return true;
        }
    }

    public FieldRequest(Parcel parcel) {
        // Reads in the order writeToParcel writes, field first and then code; changing either side
        // alone would misread the parcel.
        this.ident = (FormField) parcel.readParcelable(FormField.class.getClassLoader());
        this.code = parcel.readInt();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.ident, i);
        parcel.writeInt(this.code);
    }
}
