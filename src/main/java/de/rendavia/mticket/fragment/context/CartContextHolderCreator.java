/*
 * Serves as CartContextHolder.CREATOR, restoring holders through the protected Parcel constructor
 * and allocating typed arrays of holders.
 */
package de.rendavia.mticket.fragment.context;

import android.os.Parcel;
import android.os.Parcelable;

/* package */ final class CartContextHolderCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new CartContextHolder[size];
    }

    @Override
    public final CartContextHolder createFromParcel(Parcel in) {
        return new CartContextHolder(in);
    }
}
