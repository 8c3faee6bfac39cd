/*
 * Wraps one CartContext as a provider that reports itself non-persistent and survives parcelling.
 * The context is created on first get, and it is written with writeValue and read with readValue.
 * A holder parcelled before any get therefore restores a null context, which the next get replaces
 * with an empty one.
 */
package de.rendavia.mticket.fragment.context;

import android.os.Parcel;
import android.os.Parcelable;

public final class CartContextHolder implements Parcelable, CartContextProvider {

    private CartContext cartContext;

    public CartContextHolder() {
    }

    protected CartContextHolder(Parcel in) {
        this.cartContext = (CartContext) in.readValue(CartContext.class.getClassLoader());
    }

    public final void setCartContext(CartContext cartContext) {
        this.cartContext = cartContext;
    }

    @Override
    public final CartContext getCartContext() {
        if (cartContext == null) {
            cartContext = new CartContext();
        }
        return cartContext;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.cartContext);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<CartContextHolder> CREATOR = new CartContextHolderCreator();

    @Override
    public final boolean isPersistent() {
        return false;
    }
}
