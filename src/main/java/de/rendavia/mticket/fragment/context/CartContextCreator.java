/*
 * Serves as CartContext.CREATOR, rebuilding instances through CartContext's Parcel constructor and
 * allocating typed arrays for parcelled collections.
 */
package de.rendavia.mticket.fragment.context;

import android.os.Parcel;
import android.os.Parcelable;

/* package */ final class CartContextCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new CartContext[size];
    }

    @Override
    public final CartContext createFromParcel(Parcel source) {
        return new CartContext(source);
    }
}
